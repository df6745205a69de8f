package easserver;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Test access to a stand-in user's calendar: its events' fields, and a Recurrence on an event. */
public final class Calendars {

	private Calendars() {
	}

	/** The events of the user's calendar. */
	public static List<MailStore.Item> events(final MailStore.User user) {
		return new ArrayList<MailStore.Item>(user.folder(8).items.values());
	}

	/** The event with this subject, or null. */
	public static MailStore.Item event(final MailStore.User user, final String subject) {
		for (final MailStore.Item it : events(user)) {
			if (subject.equals(it.text("Subject"))) {
				return it;
			}
		}
		return null;
	}

	/** The text of a field of an item ("" if none); "Recurrence/Type" reads a child. */
	public static String field(final MailStore.Item it, final String name) {
		final int slash = name.indexOf('/');
		if (slash < 0) {
			return it.text(name);
		}
		final Element group = it.fields.get(name.substring(0, slash));
		for (org.w3c.dom.Node n = group == null ? null : group.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.substring(slash + 1).equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return "";
	}

	/** Gives the event a Recurrence of these child name and text pairs (e.g. "Type", "1", "DayOfWeek", "4"). */
	public static MailStore.Item recur(final MailStore.Item it, final String... pairs) {
		final Element r = it.fields.get("Subject").getOwnerDocument().createElementNS("Calendar:", "Recurrence");
		for (int i = 0; i < pairs.length; i += 2) {
			final Element e = r.getOwnerDocument().createElementNS("Calendar:", pairs[i]);
			e.setTextContent(pairs[i + 1]);
			r.appendChild(e);
		}
		it.fields.put("Recurrence", r);
		it.version++;
		return it;
	}
}
