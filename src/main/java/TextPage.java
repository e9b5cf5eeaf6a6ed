/*
 * Keeps one page's lines in a Vector and returns them by index, counted from 0.
 */
import java.util.Vector;

/**
 * The wrapped lines of one help page, in order.
 */
class TextPage {
	private Vector lines = new Vector();

	void addLine(String line) {
		lines.addElement(line);
	}

	String getLine(int i) {
		return (String) lines.elementAt(i);
	}
}
