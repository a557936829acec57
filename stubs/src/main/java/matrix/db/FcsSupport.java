// Stand-in for the PLM platform: checks a file in to the store under an object.
package matrix.db;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import plm.store.PlmStore;

public class FcsSupport {

	public static void fcsCheckin(String objectId, Context context, boolean unlock, boolean append, String format,
			String store, String fileName, String dirPath) throws Exception {
		PlmStore plmStore = PlmStore.get();
		Path target = plmStore.dir().resolve("files").resolve(objectId).resolve(fileName);
		Files.createDirectories(target.getParent());
		Files.copy(Paths.get(dirPath, fileName), target, StandardCopyOption.REPLACE_EXISTING);
		plmStore.set(objectId, "file", plmStore.dir().relativize(target).toString());
	}
}
