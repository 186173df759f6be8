/*
 * Shows small blocking AWT dialogs (confirm, ok/cancel, yes/no/all, text input, message) and
 * reports the user's choice. Each static helper builds a fresh instance, so its buttons and
 * pressed flags serve that one dialog only, then calls a private builder. The builder lays out and
 * shows the dialog; when it is modal, setVisible(true) returns only after actionPerformed or a
 * window event hides it, and the flags set by then decide the result. Frame variants centre over
 * the given frame, while BaseApplet variants use a temporary Frame owner, take button labels from
 * the applet's messages, centre on the screen and dispose that owner afterwards.
 */
package unlimited.dialog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import unlimited.ftp.BaseApplet;

public class MessageDialogs implements ActionListener,WindowListener {

	/**
	 * Return codes of showOkCancel and showYesNoAll.
	 */
	public static int YES_OPTION    = 0;
	public static int NO_OPTION     = 1;
	public static int YES_ALL_OPTION = 2;
	public static int NO_ALL_OPTION  = 3;
	
	// editable inputarea
	TextField inputField = new TextField(15);

	Button okButton = new Button("Ok");
	/**
	 * Each flag starts false and is set only by its own button, so a dialog closed any other way
	 * leaves every flag false and reads as cancel or no.
	 */
	boolean okPressed = false;
	Button cancelButton = new Button("Cancel");

	Button yesButton = new Button("Yes");
	boolean yesPressed = false;
	Button noButton = new Button("No");
	boolean noPressed = false;
	Button yesAllButton = new Button("Yes to All");
	boolean yesAllPressed = false;
	Button noAllButton = new Button("No to All");
	boolean noAllPressed = false;
	
	/**
	 * One actionPerformed serves every dialog type, since all buttons and the input field report
	 * to this object.
	 */
	public MessageDialogs() {
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		yesAllButton.addActionListener(this);
		noAllButton.addActionListener(this);
		inputField.addActionListener(this);
	}
	
	/**
	 * Each button sits in a FlowLayout panel added to the dialog, so getParent().getParent() is
	 * the dialog; hiding it ends the builder's blocking setVisible(true). Cancel only hides,
	 * leaving okPressed false.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() == cancelButton) {
			cancelButton.getParent().getParent().setVisible(false);
		}
		if(evt.getSource() == okButton) {
			okPressed = true;
			okButton.getParent().getParent().setVisible(false);
		}
		if(evt.getSource() == yesButton) {
			yesPressed = true;
			yesButton.getParent().getParent().setVisible(false);
		}
		if(evt.getSource() == noButton) {
			noPressed = true;
			noButton.getParent().getParent().setVisible(false);
		}
		if(evt.getSource() == yesAllButton) {
			yesAllPressed = true;
			yesAllButton.getParent().getParent().setVisible(false);
		}
		if(evt.getSource() == noAllButton) {
			noAllPressed = true;
			noAllButton.getParent().getParent().setVisible(false);
		}
		//if enter is pressed in input field
		if(evt.getSource() == inputField) {
			// Enter takes the Ok path, so the typed text is returned.
			okPressed = true;
			okButton.getParent().getParent().setVisible(false);
		}
	}

	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt) {}
	/**
	 * The close control only hides the window; with no flag set the caller sees cancel, no-to-all
	 * or no text.
	 */
	public void windowClosing(WindowEvent evt) {
		evt.getWindow().setVisible(false);
	}
	/**
	 * Losing focus also hides the dialog, so switching to another window counts as a dismissal
	 * without a choice.
	 */
	public void windowDeactivated(WindowEvent evt) {
		evt.getWindow().setVisible(false);
	}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}

	/**
	 * Returns true only when Ok was pressed.
	 */
	public static boolean showConfirm(Frame parent,
									  String title,
									  String text,
									  boolean modal) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showConfirmDialog(parent,title,text,modal);
	}

	/**
	 * Applet variant with localized Ok and Cancel labels, centred on the screen; true only on Ok.
	 */
	public static boolean askConfirmation(BaseApplet parent,
                                          String title,
										  String text) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showConfirmApplet(parent,title,text);
	}

	/**
	 * Returns YES_OPTION on Ok and NO_OPTION for Cancel, close or lost focus.
	 */
	public static int showOkCancel(Frame parent,
								   String title,
								   String text,
								   boolean modal) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showOkCancelDialog(parent,title,text,modal);
	}

	/**
	 * Returns one of the four option codes; showYesNoAllDialog fixes the order in which the flags
	 * are read.
	 */
	public static int showYesNoAll(BaseApplet parent,
								   String title,
								   String text) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showYesNoAllDialog(parent,title,text);
	}
	
	/**
	 * Returns the typed text on Ok or Enter and an empty string otherwise.
	 */
	public static String askInputInFrame(Frame parent,
										 String title,
										 String text,
										 boolean passwordMode,
										 boolean modal) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showInputInFrame(parent,title,text,passwordMode,modal);
	}

	public static String askInput(BaseApplet parent,
									 String title,
									 String text,
									 boolean passwordMode) {
		return askInputWithDefault(parent,title,text,"",passwordMode);
	}

	/**
	 * Prefills the field with defValue; returns the text on Ok or Enter and null otherwise, so a
	 * cancel can be told apart from an empty answer.
	 */
	public static String askInputWithDefault(BaseApplet parent,
											 String title, 
										     String text, 
										     String defValue, 
										     boolean passwordMode) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showInputApplet(parent,title,text,defValue,passwordMode);
	}

	/**
	 * Shows the text with a single Ok button and returns true however it is closed.
	 */
	public static boolean showMessage(Frame parent,
									  String title,
									  String text,
									  boolean modal) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showMessageDialog(parent,title,text,modal);
	}

	public static boolean showMessageApplet(BaseApplet parent,
											String title,
											String text) {
		MessageDialogs dialogs = new MessageDialogs();
		return dialogs.showInfoApplet(parent,title,text);
	}

	private boolean showConfirmDialog(final Frame parent, final String title, final String text, boolean modal) {
		final Dialog dialog = new Dialog(parent,title,true);
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(text,Label.CENTER));

		p2.add(okButton);
		p2.add(cancelButton);

		dialog.add(p2);

		dialog.pack();
		// Centres on the parent: x = parent.x + parent.width/2 - dialog.width/2, so a parent at x
		// = 100 that is 400 wide, with a 200-wide dialog, gives x = 200; y is found the same way.
		dialog.setLocation(parent.getLocation().x + ( (parent.getSize().width/2) - (dialog.getSize().width/2) ),
							parent.getLocation().y + ( (parent.getSize().height/2) - (dialog.getSize().height/2) ));
		dialog.setVisible(true);

		// Reached only after the dialog is hidden, when okPressed shows whether Ok was clicked.
		if (okPressed) return true;
		else           return false;
	}

	private boolean showConfirmApplet(final BaseApplet parent, final String title, final String text) {
		// A fresh invisible Frame serves as owner because an applet gives no frame to centre over;
		// it is disposed once the dialog returns.
		final Dialog dialog = new Dialog(new Frame(),title,true);
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(text,Label.CENTER));
		// Labels come from the applet's messages under DIALOG.OK and DIALOG.CANCEL, replacing the
		// English defaults.
		okButton.setLabel(parent.getMessages().getProperty("DIALOG.OK"));
		cancelButton.setLabel(parent.getMessages().getProperty("DIALOG.CANCEL"));

		p2.add(okButton);
		p2.add(cancelButton);

		dialog.add(p2);

		dialog.pack();
		// Centred on the screen: e.g. a 1280-wide screen and a 240-wide dialog give x = 520.
		dialog.setLocation(parent.getToolkit().getScreenSize().width/2 - dialog.getSize().width/2,
						   parent.getToolkit().getScreenSize().height/2 - dialog.getSize().height/2);
		dialog.setVisible(true);
		// Disposing the temporary owner also releases the hidden dialog it owns.
		dialog.getOwner().dispose();

		if (okPressed) return true;
		else           return false;
	}
	
	private int showOkCancelDialog(Frame parent, String title, String text, boolean modal) {
		Dialog dialog = new Dialog(parent,title,true);
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(text,Label.CENTER));

		p2.add(okButton);
		p2.add(cancelButton);

		dialog.add(p2);

		dialog.pack();
		dialog.setLocation(parent.getLocation().x + ( (parent.getSize().width/2) - (dialog.getSize().width/2) ),
						   parent.getLocation().y + ( (parent.getSize().height/2) - (dialog.getSize().height/2) ));
		dialog.setVisible(true);

		if (okPressed) return YES_OPTION;
		else           return NO_OPTION;
	}

	private int showYesNoAllDialog(BaseApplet parent, String title, String text) {
		Dialog dialog = new Dialog(new Frame(),title,true);
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(text,Label.CENTER));
		yesButton.setLabel(parent.getMessages().getProperty("DIALOG.YES"));
		yesAllButton.setLabel(parent.getMessages().getProperty("DIALOG.YESALL"));
		noButton.setLabel(parent.getMessages().getProperty("DIALOG.NO"));
		noAllButton.setLabel(parent.getMessages().getProperty("DIALOG.NOALL"));

		p2.add(yesButton);
		p2.add(yesAllButton);
		p2.add(noButton);
		p2.add(noAllButton);

		dialog.add(p2);

		dialog.pack();
		dialog.setLocation(parent.getToolkit().getScreenSize().width/2 - dialog.getSize().width/2,
						   parent.getToolkit().getScreenSize().height/2 - dialog.getSize().height/2);
		dialog.setVisible(true);
		dialog.getOwner().dispose();

		// Flags are read in the order yes, no, yes-to-all; if none is set, as after a close or
		// lost focus, the result is NO_ALL_OPTION.
		if (yesPressed)			return YES_OPTION;
		else if (noPressed)		return NO_OPTION;
		else if (yesAllPressed)	return YES_ALL_OPTION;
		else					return NO_ALL_OPTION;
	}

	private String showInputInFrame(Frame parent, String title, String text, boolean passwordMode, boolean modal) {
		Dialog dialog = new Dialog(parent,title,true);

		// In password mode the echo char shows each typed character as '*'; otherwise the field
		// shows plain text.
		if(passwordMode)
			inputField.setEchoChar('*');
		
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p1 = new Panel(new FlowLayout(FlowLayout.CENTER));

		p1.add(new Label(text,Label.CENTER));
		// Label and field share the top grid row; the Ok/Cancel row is the second.
		p1.add(inputField);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));
		
		dialog.add(p1);

		p2.add(okButton);
		p2.add(cancelButton);

		dialog.add(p2);

		dialog.pack();
		dialog.setLocation(parent.getLocation().x + ( (parent.getSize().width/2) - (dialog.getSize().width/2) ),
						   parent.getLocation().y + ( (parent.getSize().height/2) - (dialog.getSize().height/2) ));
		dialog.setVisible(true);

		// Cancel, close or lost focus give an empty string here, where showInputApplet gives null.
		if(okPressed)	return inputField.getText();
		else			return "";
	}

	private String showInputApplet(BaseApplet parent, String title, String text, String defValue, boolean passwordMode) {
		Dialog dialog = new Dialog(new Frame(),title,true);

		if(passwordMode)
			inputField.setEchoChar('*');

		// Set before showing so the user edits the default instead of starting blank.
		inputField.setText(defValue);

		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p1 = new Panel(new FlowLayout(FlowLayout.CENTER));

		p1.add(new Label(text,Label.CENTER));
		p1.add(inputField);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));
		
		dialog.add(p1);

		okButton.setLabel(parent.getMessages().getProperty("DIALOG.OK"));
		cancelButton.setLabel(parent.getMessages().getProperty("DIALOG.CANCEL"));
		p2.add(okButton);
		p2.add(cancelButton);

		dialog.add(p2);

		dialog.pack();
		dialog.setLocation(parent.getToolkit().getScreenSize().width/2 - dialog.getSize().width/2,
						   parent.getToolkit().getScreenSize().height/2 - dialog.getSize().height/2);
		dialog.setVisible(true);
		dialog.getOwner().dispose();

		if(okPressed)	return inputField.getText();
		else			return null;
	}

	private boolean showMessageDialog(Frame parent, String title, String text, boolean modal) {
		// Uses the caller's modal flag: when false, setVisible(true) returns at once and true
		// comes back before the user responds.
		Dialog dialog = new Dialog(parent,title,modal);
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		dialog.setBackground(Color.lightGray);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(text,Label.CENTER));

		p2.add(okButton);

		dialog.add(p2);

		dialog.pack();
		dialog.setLocation(parent.getLocation().x + ( (parent.getSize().width/2) - (dialog.getSize().width/2) ),
						   parent.getLocation().y + ( (parent.getSize().height/2) - (dialog.getSize().height/2) ));
		dialog.setVisible(true);

		return true;
	}

	private boolean showInfoApplet(BaseApplet parent, String title, String text) {
		// Applet counterpart of showMessageDialog: modal, centred on the screen, with a localized
		// Ok label and the owner disposed afterwards.
		Dialog dialog = new Dialog(new Frame(),title,true);
		dialog.setLayout(new GridLayout(2,1,10,10));

		dialog.addWindowListener(this);

		Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER));

		dialog.add(new Label(text,Label.CENTER));
		okButton.setLabel(parent.getMessages().getProperty("DIALOG.OK"));

		p2.add(okButton);

		dialog.add(p2);

		dialog.pack();
		dialog.setLocation(parent.getToolkit().getScreenSize().width/2 - dialog.getSize().width/2,
						   parent.getToolkit().getScreenSize().height/2 - dialog.getSize().height/2);
		dialog.setVisible(true);
		dialog.getOwner().dispose();

		return true;
	}
	
}
