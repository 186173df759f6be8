/*
 * Ties one FtpEngine.TransferProgress to a ProgressFrame: the constructor registers this frame as
 * observer, cancel listener and window listener, and each notification from that progress
 * refreshes the labels and bar. Both the Cancel button and the window's close control call
 * progress.cancel(true).
 */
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

	private FtpEngine.TransferProgress progress = null;
	
	public TaskProgressFrame(FtpEngine.TransferProgress _progress,
							 FtpCallback parent) {
		super(parent);
		progress = _progress;
		progress.addObserver(this);
		addCancelListener(this);
		addWindowListener(this);
	}

	public void cancel() {
		progress.cancel(true);
	}
	
	public void update(Observable o, Object arg) {
		if( o == progress) {
			// Below a ratio of 0.5 the fallback percent is painted first, but the three-argument
			// update below still runs and replaces it with getPercent.
			if(progress.getProgressRatio() < 0.5)
				update(progress.getFallbackPercent());
			setMessage(progress.getMessage());
			// Set before the three-argument update, which computes the remaining time from this
			// total.
			setTotalBytes(progress.getTotalBytes());
			update(progress.getPercent(),
				   progress.getBytes(),
				   progress.getSpeed());
			// The frame is only hidden, not disposed, and stays registered as an observer.
			if( progress.isFinished() )
				setVisible(false);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		if("CANCEL".equals(evt.getActionCommand()))
			progress.cancel(true);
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
