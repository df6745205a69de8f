package easserver;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import easserver.MailStore.Item;
import easserver.MailStore.User;

/** Test access to what the server stand-in holds. */
public final class Held {

	private Held() {
	}

	/**
	 * Each item of the user's folder of that type (7 tasks, 9 contacts) as "Field=text ..." for the fields asked; a
	 * field with elements inside shows them as "Field=[Name=text ...]".
	 */
	public static List<String> items(final User user, final int folderType, final String... fields) {
		final List<String> out = new ArrayList<String>();
		for (final Item item : user.folder(folderType).items.values()) {
			final StringBuilder s = new StringBuilder();
			for (final String f : fields)
				s.append(s.length() > 0 ? " " : "").append(f).append('=').append(text(item.fields.get(f)));
			out.add(s.toString());
		}
		return out;
	}

	private static String text(final Element e) {
		if (e == null || !(e.getFirstChild() instanceof Element))
			return e == null ? "" : e.getTextContent();
		final StringBuilder s = new StringBuilder("[");
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			s.append(s.length() > 1 ? " " : "").append(n.getLocalName()).append('=').append(n.getTextContent());
		return s.append(']').toString();
	}
}
