/*
 * Frame that reports a transfer: the title and a drawn bar show the percent, and three labels show
 * bytes done, speed in KB/s and estimated time left, above a message line and a Cancel button.
 * Values arrive either through setters followed by update(int) or update(int,double), or all at
 * once through update(int,long,double). After each update the bar is redrawn straight onto the
 * canvas's Graphics. setTotalBytes must come before the three-argument update, which derives the
 * remaining time from it.
 */
package unlimited.dialog;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import unlimited.ftp.FtpCallback;

public class ProgressFrame extends Frame {
	int    percent = 0 ;
	String message = "";
	long   bytesDone =0;
	String speed = "0";
	String statusText = "";
	long   totalBytes = 0;
	Label  timeLabel;
	Label  bytesLabel ;
	Label  speedLabel ;
	Label  messageLabel ;

	Canvas progressBar = new Canvas();
	FtpCallback parent = null;

	Button cancelButton = null;

	/**
	 * Listeners receive the action command CANCEL; the button exists only once the constructor has
	 * run.
	 */
	public void addCancelListener(ActionListener listener) {
		cancelButton.addActionListener(listener);
	}
	
	public ProgressFrame(FtpCallback _parent) {

		parent = _parent;

		// Four rows from the top: bytes/speed/time, the progress bar, the message label and the
		// Cancel button panel.
		setLayout(new GridLayout(4,1));

		setBackground(Color.lightGray);
        setResizable(false);
		setTitle("0%");

		// cancel button
		cancelButton = new Button(parent.getMessages().getProperty("DIALOG.CANCEL"));
		cancelButton.setActionCommand("CANCEL");

		bytesLabel = new Label(""+bytesDone,Label.CENTER);
		speedLabel = new Label(""+speed+".0"+" KB/s",Label.CENTER);
		messageLabel = new Label("",Label.CENTER);
		timeLabel = new Label("",Label.CENTER);
		
		Panel panel1 = new Panel(new GridLayout(2,1));
		panel1.add(messageLabel);
		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));
		panel.add(cancelButton);
		panel1.add(panel);

		Panel panel2 = new Panel(new GridLayout(1,3));

		panel2.add(bytesLabel);
		panel2.add(speedLabel);
		panel2.add(timeLabel);

		progressBar.setSize(215,25);

		Panel panel3 = new Panel(new FlowLayout(FlowLayout.CENTER));
		panel3.add(progressBar);

		add(panel2);
		add(panel3);
		add(messageLabel);
		add(panel);

        pack();
        // Keeps the packed height but fixes the width at 300 pixels.
        setSize(300,getSize().height);
		setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2 - size().width/2,
					Toolkit.getDefaultToolkit().getScreenSize().height/2 - size().height/2);
	}

	public void update(int _percent, long bytes , double speed) {
		percent = _percent;
		// Clamped so the bar stops at its 200-pixel maximum and isComplete sees 100.
		if(percent > 100) percent=100;
		paint(progressBar.getGraphics());
		messageLabel.setText(message);
		setTitle(percent + "%");

		bytesLabel.setText(""+bytes);
		this.speed = ""+speed;
		// The double's string form is cut to one decimal: 12.345 becomes "12.3 KB/s".
		if(this.speed.indexOf(".") > -1)
			speedLabel.setText(this.speed.substring(0,this.speed.indexOf(".")+2) + " KB/s");
		else
			speedLabel.setText(speed + " KB/s");

        // Remaining bytes in KB divided by KB/s gives seconds: totalBytes 3,174,400 and bytes
        // 102,400 leave 3000 KB, which at 25 KB/s takes 120 s and is shown after the +1 as
        // 00:02:01.
        int remainingSec = (int)( ((double)(totalBytes - bytes) / 1024)  / speed);
        int remainingMin = remainingSec /60;
        remainingSec = remainingSec % 60 ;
        remainingSec++ ; //add one second to display

        int hours = remainingMin/60;
        remainingMin = remainingMin %60;

        String secS,minS,hourS;
        // Each field is zero-padded to two digits.
        if( hours > 9) hourS = hours+"";
        else hourS = "0"+hours;
        if( remainingMin > 9) minS = remainingMin+"";
        else minS = "0"+remainingMin;
        if( remainingSec > 9) secS = remainingSec+"";
        else secS = "0"+remainingSec;

        timeLabel.setText(""+new StringBuffer().append(hourS).append(":")
                                                    .append(minS).append(":")
                                                    .append(secS));
	}

	/**
	 * Shows the stored bytesDone instead of taking bytes as a parameter, and leaves the time label
	 * unchanged.
	 */
	public void update( int _percent , double speed) {
		percent = _percent;
		messageLabel.setText(message);
		setTitle(percent + "%");
		bytesLabel.setText(""+bytesDone);

		this.speed = ""+speed;
		if(this.speed.indexOf(".") > -1)
			speedLabel.setText(this.speed.substring(0,this.speed.indexOf(".")+2) + " KB/s");
		else
			speedLabel.setText(speed + " KB/s");
		paint(progressBar.getGraphics());
	}

	/**
	 * Reuses the speed string last stored by setSpeed or an earlier update.
	 */
	public void update(int _percent) {
		percent = _percent;
		messageLabel.setText(message);
		setTitle(percent + "%");
		bytesLabel.setText(""+bytesDone);

		if(this.speed.indexOf(".") > -1)
			speedLabel.setText(speed.substring(0,speed.indexOf(".")+2) + " KB/s");
		else
			speedLabel.setText(speed + " KB/s");
		paint(progressBar.getGraphics());
	}

	public void setBytesDone(long _bytesDone) {
		bytesDone = _bytesDone;
	}

	public void setSpeed(double _speed) {
		speed = ""+_speed;
	}

	public void setTotalBytes(long _totalBytes) {
		totalBytes = _totalBytes;
	}
	
	public boolean isComplete() {
		if(percent == 100) return true;
		else return false;
	}

	/**
	 * setSpeed(0) stores "0.0", so the next update(int) shows 0.0 KB/s.
	 */
	public void reset() {
		percent = 0 ;
		setTitle(percent+"%");
		setBytesDone(0);
		setSpeed(0);
		messageLabel.setText("");
		paint(progressBar.getGraphics());
	}

	public void setMessage(String _message) {
		message = _message;
		messageLabel.setText(message);
	}
	
	/**
	 * Draws into a 203x16 off-screen image, then copies it to (5,5) of g, which the update methods
	 * pass as the canvas's Graphics.
	 */
	public void paint(Graphics g) {
		Image buffer = createImage(203,16);
		Graphics gr = buffer.getGraphics();

		//progressBar
		gr.setColor(Color.white);
		gr.fill3DRect(0,0,204,16,false);

		gr.setColor(Color.black);
		gr.setFont(new Font(gr.getFont().getName(),Font.PLAIN,14));
		// The text is drawn before the bar, and the bar is filled in XOR mode against white, so
		// the digits stay visible where the bar covers them.
		gr.drawString(percent+"%",96,12);
		gr.setXORMode(Color.white);
		gr.setColor(Color.blue);
		// Two pixels per percent: 100% fills 200 pixels starting at x = 2.
		gr.fillRect(2,1,percent*2,14);

		g.drawImage(buffer,5,5,this);
	}
}
