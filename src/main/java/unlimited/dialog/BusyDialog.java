/*
 * Builds a non-modal dialog holding an image and a line of text, centres it on the screen and
 * shows it straight from the constructor. Its title comes from the parent's message properties
 * under DIALOG.BUSY.TITLE.
 */
package unlimited.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;

import unlimited.ftp.FtpCallback;

public class BusyDialog extends Dialog {
     
	private Dimension size ;

	public BusyDialog(FtpCallback parent  ,Image img, String text) {
		super(new Frame(),false);

		setTitle(parent.getMessages().getProperty("DIALOG.BUSY.TITLE"));
		
		
		Panel mainPanel = new Panel(new BorderLayout(20,10));
		
		Panel p1        = new Panel(new FlowLayout(FlowLayout.CENTER,20,0));

		ImageCanvas ic = new ImageCanvas(img);

		Component label = new Label(text);
		label.setForeground(Color.black);
		
		p1.add(ic);
		p1.add(label);
		
		// Empty labels on the four border sides act as padding around the centred image-and-text
		// row.
		mainPanel.add("North",new Label());
		mainPanel.add("South",new Label());
		mainPanel.add("East",new Label());
		mainPanel.add("West",new Label());
		
		
		mainPanel.add("Center",p1);

		add("Center",mainPanel);

		pack();
		// pack() must run first so getSize() is known; e.g. a 1024-wide screen and a 200-wide
		// dialog give x = 512 - 100 = 412.
		setLocation( Toolkit.getDefaultToolkit().getScreenSize().width/2 - getSize().width/2,
					 Toolkit.getDefaultToolkit().getScreenSize().height/2 - getSize().height/2);
		setVisible(true);

	}
			
};
