package unlimited.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;

import unlimited.ftp.FtpCallback;
import unlimited.ftp.FtpEngine;

// progress window attached to a task: observes it, shows its progress
// and hides itself when the task is finished
public class TaskProgressFrame
	extends ProgressFrame
	implements Observer, ActionListener, WindowListener {

	private FtpEngine.FtpSettings settings = null;
	
	public TaskProgressFrame(FtpEngine.FtpSettings _settings,
							 FtpCallback parent) {
		super(parent);
		settings = _settings;
		settings.addObserver(this);
		addCancelListener(this);
		addWindowListener(this);
	}

	public void cancel() {
		settings.cancel(true);
	}
	
	public void update(Observable o, Object arg) {
		if( o == settings) {
			if(settings.getProgressRatio() < 0.5)
				update(settings.getFallbackPercent());
			setMessage(settings.getMessage());
			setTotalBytes(settings.getTotalBytes());
			update(settings.getPercent(),
				   settings.getBytes(),
				   settings.getSpeed());
			if( settings.isFinished() )
				setVisible(false);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		if(evt.getActionCommand() == "CANCEL")
			settings.cancel(true);
	}

	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt) {}
	public void windowClosing(WindowEvent evt) {
		cancel();
	}
	public void windowDeactivated(WindowEvent evt) {}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}
}
