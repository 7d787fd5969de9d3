/*
 * Keeps notes in a text area that loads them from a file at startup and saves them in the
 * background. The constructor picks the file path: the extensions folder if it exists, else the
 * working directory. It then loads the file's lines into the text and starts a saver thread that
 * wakes every two seconds. The saver rewrites the whole file only if a key was typed since its
 * last save. The volatile changed flag is shared by the key listener and the saver, so each thread
 * sees the other's writes.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class Notepad extends JTextArea {
	
	private static final long serialVersionUID = 1L;
	private volatile boolean changed = false;
	private static String FILENAME = "./extensions/notepad.txt";
	private static final Color BACKGROUND_COLOR = new Color(255, 255, 240);
	
	public Notepad() {
		// FILENAME must be settled here, before setUpGUI reads it.
		if(!new File("./extensions/").exists())
			FILENAME = "notepad.txt";
		setUpGUI();
		startSavingThread();
	}
	
	private void startSavingThread() {
		new FileSaver().start();
	}
	
	private void setUpGUI() {
		setLayout(new GridLayout(1, 1));
		String fileContents = null;
		try {
			Scanner scanner = new Scanner(new File(FILENAME), "UTF-8");
			while(scanner.hasNextLine()) {
				// Joining lines with "\n" drops a trailing newline, so "a\nb\n" loads as "a\nb".
				if(fileContents == null) {
					fileContents = scanner.nextLine();
				} else
					fileContents += "\n" + scanner.nextLine();
			}
			scanner.close();
		} catch (FileNotFoundException fnfe) {
			// no saved notes yet; start with an empty text
		}
		// A missing or empty file leaves fileContents null, so the text starts empty.
		if(fileContents == null) fileContents = "";
		setText(fileContents);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setFont(new Font("Arial", Font.PLAIN, 14));
		setBackground(BACKGROUND_COLOR);
		setLineWrap(true);
		setWrapStyleWord(true);
		addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
				changed = true;
			}
			
		});
	}
	
	class FileSaver extends Thread {
		
		private static final int SLEEP_TIME = 2000;
		
		@Override
		public void run() {
			while(true) {
				try {
					sleep(SLEEP_TIME);
					if(changed) {
						// The flag is cleared before writing, so a key typed during the write sets
						// it again and is saved next cycle.
						changed = false;
						saveFile();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void saveFile() {
			// false overwrites the file rather than appending; a failed save is tried again.
			try(OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(FILENAME),false), "UTF8")) {
				osw.write(getText());
			} catch (UnsupportedEncodingException e) {
				changed = true;
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				changed = true;
				e.printStackTrace();
			} catch (IOException e) {
				changed = true;
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.setSize(300,300);
		Notepad notepad = new Notepad();
		frame.add(notepad);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// EXIT_ON_CLOSE exits right after this, so what was typed since the last save is saved here.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// An unchanged text is not rewritten on close.
				if(notepad.changed)
					notepad.new FileSaver().saveFile();
			}
		});
		frame.setVisible(true);
	}

}
