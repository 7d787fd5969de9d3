/*
 * Tests a Notepad text component that loads a notes file, autosaves it after keystrokes and saves
 * it when its window closes. Each test starts from a freshly written extensions/notepad.txt,
 * simulates typing by calling the key listeners directly, then checks the file's exact UTF-8
 * bytes. Autosave is asynchronous, so saves are polled for up to five seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Runs in target/ (see pom.xml). Once extensions/ is gone every new Notepad uses notepad.txt,
// so the test without that folder sorts last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotepadTest {
	
	private static final Path NOTES = Path.of("extensions", "notepad.txt");
	/**
	 * Holds non-ASCII letters to check UTF-8 handling, and ends in a newline that the loaded text
	 * lacks.
	 */
	private static final String SAVED = "für Montag\nÄpfel\n";
	
	@Before
	public void setUp() throws Exception {
		// Runs before every test, so files deleted or overwritten by one test are restored for the
		// next.
		Files.createDirectories(NOTES.getParent());
		Files.writeString(NOTES, SAVED);
	}
	
	@Test
	public void test1Start() throws Exception {
		Notepad.main(new String[0]);
		JFrame found = null;
		for(Frame frame : Frame.getFrames()) {
			// Picks the visible frame whose content pane's first component is a Notepad.
			if(frame instanceof JFrame && frame.isVisible() && ((JFrame) frame).getContentPane().getComponent(0) instanceof Notepad)
				found = (JFrame) frame;
		}
		try {
			assertNotNull(found);
			assertEquals(300, found.getWidth());
			assertEquals(300, found.getHeight());
			assertEquals(JFrame.EXIT_ON_CLOSE, found.getDefaultCloseOperation());
			// closed before the saver's next turn: what was typed is saved on closing
			Notepad notepad = (Notepad) found.getContentPane().getComponent(0);
			notepad.setText("zu");
			typeKey(notepad);
			// Calls the listeners directly rather than posting the event, so the save has happened
			// when the next line reads the file.
			for(WindowListener listener : found.getWindowListeners())
				listener.windowClosing(new WindowEvent(found, WindowEvent.WINDOW_CLOSING));
			assertEquals("zu", Files.readString(NOTES));
		} finally {
			if(found != null) found.dispose();
		}
	}
	
	@Test
	public void test2Load() throws Exception {
		assertEquals("für Montag\nÄpfel", new Notepad().getText());
		Files.delete(NOTES);
		assertEquals("", new Notepad().getText());
	}
	
	@Test
	public void test3AutosaveAfterKey() throws Exception {
		Notepad notepad = new Notepad();
		notepad.setText("Ä");
		typeKey(notepad);
		assertSavedWithin(NOTES, notepad.getText());
		// The new text is shorter than the old file, so the byte comparison above would catch
		// stale trailing bytes.
		assertTrue(notepad.getText().getBytes(StandardCharsets.UTF_8).length < SAVED.getBytes(StandardCharsets.UTF_8).length);
	}
	
	@Test
	public void test3NothingSavedWithoutKey() throws Exception {
		new Notepad().setText("not typed");
		// Waits longer than the saver's interval to show that setText alone triggers no save.
		Thread.sleep(2500);
		assertEquals(SAVED, Files.readString(NOTES));
	}
	
	@Test
	public void test4NoExtensionsFolder() throws Exception {
		Files.delete(NOTES);
		Files.delete(NOTES.getParent());
		Path notes = Path.of("notepad.txt");
		Files.writeString(notes, "alt");
		Notepad notepad = new Notepad();
		assertEquals("alt", notepad.getText());
		notepad.setText("neu");
		typeKey(notepad);
		assertSavedWithin(notes, "neu");
	}
	
	private static void typeKey(Notepad notepad) {
		// Typed events carry a character with key code VK_UNDEFINED.
		KeyEvent typed = new KeyEvent(notepad, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x');
		for(KeyListener listener : notepad.getKeyListeners())
			listener.keyTyped(typed);
	}
	
	private static void assertSavedWithin(Path file, String text) throws Exception {
		byte[] expected = text.getBytes(StandardCharsets.UTF_8);
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 100 ms until the bytes match or 5000 ms pass; the final assertion then
		// reports any mismatch.
		while(!Arrays.equals(expected, Files.readAllBytes(file)) && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		assertArrayEquals(expected, Files.readAllBytes(file));
	}

}
