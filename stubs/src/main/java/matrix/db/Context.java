// Stand-in for the PLM platform: a signed-in user's session on the store.
package matrix.db;

import java.io.File;
import java.util.Locale;

import plm.store.PlmStore;

public class Context {

	private final String user;
	private Locale locale = Locale.getDefault();

	public Context(String user) {
		this.user = user;
		new File(Environment.getValue(this, "MATRIXINSTALL"), getWorkspacePath()).mkdirs();
	}

	public String getUser() {
		return user;
	}

	public String getTenant() {
		return PlmStore.get().setting("tenant");
	}

	public Context getFrameContext() {
		Context frame = new Context(user);
		frame.setLocale(locale);
		return frame;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getWorkspacePath() {
		return "workspace" + File.separator + user;
	}
}
