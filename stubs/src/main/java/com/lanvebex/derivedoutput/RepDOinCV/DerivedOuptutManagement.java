// Stand-in for the PLM platform's derived output manager: the derived outputs that store objects list.
package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import plm.store.PlmStore;

public class DerivedOuptutManagement {

	public DerivedOuptutManagement(Context context) {
	}

	@SuppressWarnings("unchecked")
	public Map<String, List<IENODOStream>> getDerivedOutputBulk(List<String> ids, List<String> formats) {
		PlmStore store = PlmStore.get();
		Map<String, List<IENODOStream>> outputs = new LinkedHashMap<>();
		for (String id : ids) {
			Map<String, Object> o = store.find(id);
			if (o == null || !(o.get("derivedoutputs") instanceof List))
				continue;
			for (Map<String, Object> output : (List<Map<String, Object>>) o.get("derivedoutputs")) {
				if (formats.contains(output.get("format")))
					outputs.computeIfAbsent(id, k -> new ArrayList<>()).add(new DOStream(id,
							(String) output.get("format"), store.dir().resolve((String) output.get("file")),
							Boolean.TRUE.equals(output.get("sync"))));
			}
		}
		return outputs;
	}

	public List<DownloadTicketData> getDerivedOutputTicket(List<IENODOStream> streams) {
		List<Path> files = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (IENODOStream stream : streams) {
			files.add(((DOStream) stream).file);
			names.add(stream.getName());
		}
		String ticket = PlmStore.get().ticket(files);
		String url = PlmStore.get().url();
		return List.of(new DownloadTicketData() {
			@Override
			public String getActionURL() {
				return url;
			}

			@Override
			public String getTicket() {
				return ticket;
			}

			@Override
			public List<String> getFilenames() {
				return names;
			}
		});
	}

	private record DOStream(String id, String format, Path file, boolean sync) implements IENODOStream {
		@Override
		public String getFormat() {
			return format;
		}

		@Override
		public String getName() {
			return file.getFileName().toString();
		}

		@Override
		public String getPhysicalId() {
			return id;
		}

		@Override
		public boolean getDownloadable() {
			return Files.isRegularFile(file);
		}

		@Override
		public boolean getSynchroStatus() {
			return sync;
		}
	}
}
