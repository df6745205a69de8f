package easserver;

import java.util.ArrayList;
import java.util.List;

/** Reads a stand-in user's folder for the tests of other packages: "subject|body|attachment names" of each item. */
public final class Peek {

	private Peek() {
	}

	public static List<String> mails(final MailStore.User user, final String folder) {
		final List<String> out = new ArrayList<String>();
		for (final MailStore.Item it : user.folder(folder).items.values()) {
			final StringBuilder names = new StringBuilder();
			for (final String[] a : it.attNames)
				names.append(a[0]);
			out.add(it.text("Subject") + "|" + it.body + "|" + names);
		}
		return out;
	}

	/** The text of a field of the item with this server id in the user's folders ("" if none). */
	public static String field(final MailStore.User user, final String id, final String name) {
		final MailStore.Item it = user.item(id);
		return it == null ? "" : it.text(name);
	}
}
