package unlimited.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;
import unlimited.transfer.StreamCopier;

/**
* UFTP: the FTP client (RFC 959) behind U-Upload Lite. It logs in and
* stores files on the server, each on a thread of its own, and reports
* through its Observables and its FtpCallback.
*/
public class FtpEngine {
	int serverType;
	String homeDir;
	String fileSeparator;
	String systemInfo;
	String localDir;
	/**
	 * An empty value means login sends no CWD and files land in the login directory.
	 */
	String remoteDir = "";
	String server;
	int port = 21;
	/**
	 * True uses PASV and a socket opened by this client; false uses PORT and waits for the server
	 * to connect.
	 */
	boolean passive = true;
	/**
	 * Set only at the end of a successful login and cleared by disconnect; uploadFiles checks it.
	 */
	boolean connected = false;
	FtpCallback callback;
	/**
	 * The latest login task; TransferSession.run locks on it so the session waits for that task to
	 * finish.
	 */
	TransferTask task;
	/**
	 * The control connection and its UTF-8 reader and writer, created in TransferTask.run and used
	 * by every call to command.
	 */
	Socket control;
	BufferedReader in;
	Writer out;

	public void setServerType(int type) {
		serverType = type;
	}

	public void setHomeDir(String dir) {
		homeDir = dir;
	}

	public void setFileSeparator(String separator) {
		fileSeparator = separator;
	}

	public String getFileSeparator() {
		return fileSeparator;
	}

	public void setSystemInfo(String info) {
		systemInfo = info;
	}

	public String getSystemInfo() {
		return systemInfo;
	}

	/**
	 * Copies homeDir, so setHomeDir must come before this call.
	 */
	public void initialize() {
		localDir = homeDir;
	}

	public void setCallback(FtpCallback cb) {
		callback = cb;
	}

	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String dir) {
		localDir = dir;
	}

	public void setRemoteDir(String dir) {
		remoteDir = dir;
	}

	public void setServer(String host) {
		server = host;
	}

	public void setPort(int p) {
		port = p;
	}

	public void setPassive(boolean p) {
		passive = p;
	}

	public boolean isConnected() {
		return connected;
	}

	// back to no connection, before a new one is set up
	public void reset() {
		disconnect();
	}

	String text(String key) {
		// Looks the key up in the callback's message properties; Properties.getProperty gives null
		// for a key it lacks.
		return callback.getMessages().getProperty(key);
	}

	// sends cmd (none when null), reads the whole reply and returns its last line;
	// a reply whose first digit is not in ok raises FtpCommandException
	String command(String cmd, String ok) throws IOException {
		if(cmd != null) {
			out.write(cmd + "\r\n");
			out.flush();
			// The password is never echoed; its command is reported as PASS ****.
			callback.onMessage(cmd.startsWith("PASS ") ? "PASS ****" : cmd);
		}
		String reply = in.readLine();
		// A hyphen after the code starts a multi-line reply; for example, "220-Welcome" is
		// followed by lines until one starts with "220 ", and each line in between goes to
		// onMessage.
		if(reply != null && reply.length() > 3 && reply.charAt(3) == '-') {
			String last = reply.substring(0, 3) + " ";
			while(reply != null && !reply.startsWith(last)) {
				callback.onMessage(reply);
				reply = in.readLine();
			}
		}
		// readLine returns null when the server has closed the stream, either before or during a
		// multi-line reply.
		if(reply == null)
			throw new FtpCommandException("Connection closed by " + server);
		callback.onMessage(reply);
		// ok lists the accepted first digits; for example, "331 Password required" passes with ok
		// "23", but "530 Login incorrect" throws.
		if(ok.indexOf(reply.charAt(0)) < 0)
			throw new FtpCommandException(reply);
		return reply;
	}

	public TransferTask login(String user, String pass) {
		// Keeping the task in a field lets a later TransferSession wait on it.
		task = new TransferTask(user, pass);
		new Thread(task).start();
		return task;
	}

	public void uploadFiles(Vector files) {
		if(!connected)
			return;
		TransferSession session = new TransferSession(files);
		// The session goes to the callback before its thread starts, so observers can attach
		// before the first progress report.
		callback.attachSession(session);
		new Thread(session).start();
	}

	public void disconnect() {
		// With no control socket there is nothing to close and onDisconnect is not called.
		if(control == null)
			return;
		try {
			// QUIT is sent only after login; its failure is ignored because the socket is closed
			// anyway.
			if(connected)
				command("QUIT", "2");
		} catch(IOException e) {}
		try {
			control.close();
		} catch(IOException e) {}
		control = null;
		connected = false;
		callback.onDisconnect();
	}

	// opens the data connection for cmd, passive or active
	Socket openData(String cmd) throws IOException {
		if(passive) {
			String reply = command("PASV", "2");
			// A reply such as "227 Entering Passive Mode (127,0,0,1,195,80)" is split after the
			// '(' on commas and ')': the first four tokens form the host and the last two form the
			// port.
			StringTokenizer st = new StringTokenizer(reply.substring(reply.indexOf('(') + 1), ",)");
			String host = st.nextToken() + "." + st.nextToken() + "." + st.nextToken() + "." + st.nextToken();
			// The port is high*256+low; for example, 195*256+80 = 50000.
			int dataPort = Integer.parseInt(st.nextToken().trim()) * 256 + Integer.parseInt(st.nextToken().trim());
			Socket data;
			try {
				// The data socket is opened before cmd is sent; if that fails, an FtpDataException
				// names the host and port.
				data = new Socket(host, dataPort);
			} catch(IOException e) {
				throw new FtpDataException("No data connection to " + host + ":" + dataPort + ": " + e.getMessage());
			}
			try {
				// The command must get a 1xx preliminary reply; on any error, the open data socket
				// is closed before the error is rethrown.
				command(cmd, "1");
			} catch(IOException e) {
				data.close();
				throw e;
			}
			return data;
		}
		// Port 0 lets the system pick a free port, and the backlog of 1 allows one incoming
		// connection. Binding to the control socket's local address makes the address in PORT the
		// one the server already reaches.
		ServerSocket listener = new ServerSocket(0, 1, control.getLocalAddress());
		try {
			byte[] a = control.getLocalAddress().getAddress();
			int p = listener.getLocalPort();
			// Each address byte is masked with 255 to print as 0 to 255, and the port is split the
			// same way as in PASV; for example, 50000 becomes 195,80.
			command("PORT " + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + "," + (a[3] & 255) + "," + (p / 256) + "," + (p % 256), "2");
			command(cmd, "1");
			// This blocks until the server connects after its 1xx reply.
			return listener.accept();
		} catch(FtpCommandException e) {
			throw e;
		} catch(IOException e) {
			throw new FtpDataException("No data connection from " + server + ": " + e.getMessage());
		} finally {
			// Only the listener is closed here; the accepted socket belongs to the caller.
			listener.close();
		}
	}

	void fail(IOException e) {
		// The busy indicator is hidden first, so the error dialog is not left behind it.
		callback.hideBusy();
		callback.showError(text("DIALOG.ERROR.TITLE"), e.getMessage());
	}

	// a login or any other task that runs on a thread of its own
	public class TransferTask extends Observable implements Runnable {
		String user, pass;
		/**
		 * Both flags are set once, at the end of run; failed marks a login that threw.
		 */
		boolean done = false, failed = false;

		TransferTask(String user, String pass) {
			this.user = user;
			this.pass = pass;
		}

		public boolean isDone() {
			return done;
		}

		public boolean isFailed() {
			return failed;
		}

		// an observer added after the task ended is told at once
		public synchronized void addObserver(Observer o) {
			super.addObserver(o);
			if(done)
				o.update(this, null);
		}

		public void run() {
			callback.showBusy(text("MESSAGE.CONNECTING"));
			try {
				control = new Socket(server, port);
				in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
				out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
				// No command is sent; this only reads the server's greeting, which must be 2xx.
				command(null, "2");
				// A 2xx reply to USER means no password is needed, and only a 3xx reply leads to
				// PASS.
				if(command("USER " + user, "23").startsWith("3"))
					command("PASS " + pass, "2");
				// Binary mode, so the server stores the file's bytes unchanged.
				command("TYPE I", "2");
				if(remoteDir != null && remoteDir.length() > 0)
					command("CWD " + remoteDir, "2");
				connected = true;
			} catch(IOException e) {
				failed = true;
				disconnect();
				fail(e);
			}
			// done is set and observers are told whether or not login succeeded.
			synchronized(this) {
				done = true;
				setChanged();
				notifyObservers();
			}
		}
	}

	// what a running transfer shows of itself
	public class TransferProgress extends Observable {
		boolean done = false, cancelled = false;
		String message = "";
		/**
		 * percent, bytes and speed are copied from the current copier, and filesDone counts files
		 * whose transfer reply was accepted.
		 */
		int percent = 0, filesDone = 0, fileCount = 0;
		/**
		 * bytes and totalBytes belong to the current file, sessionBytes holds the bytes of earlier
		 * files, and sessionSize holds the sum of all file lengths.
		 */
		long bytes = 0, totalBytes = 0, sessionBytes = 0, sessionSize = 0;
		double speed = 0;
		StreamCopier copier;
		Socket data;

		public boolean isDone() {
			return done;
		}

		public boolean isFinished() {
			return done;
		}

		public void cancel(boolean cancel) {
			// The flag stops the session loop before the next file, and the copier is told the
			// same value.
			cancelled = cancel;
			if(copier != null)
				copier.setCancelled(cancel);
			try {
				if(cancel && data != null) {
					data.setSoLinger(true, 0); // drop what is not sent yet
					data.close(); // a copy blocked on the socket ends with "Socket closed"
				}
			} catch(IOException e) {}
		}

		// share of the session's bytes sent, 0 to 1
		public double getProgressRatio() {
			// For example, files of 1000 and 3000 bytes with the second at 1500 bytes give
			// (1000+1500)/4000 = 0.625.
			return (double)(sessionBytes + bytes) / sessionSize;
		}

		// percent of the session's files done
		public int getFallbackPercent() {
			// Integer division truncates; for example, 1 of 3 files gives 33.
			return filesDone * 100 / fileCount;
		}

		public String getMessage() {
			return message;
		}

		public int getPercent() {
			return percent;
		}

		public long getBytes() {
			return bytes;
		}

		public long getTotalBytes() {
			return totalBytes;
		}

		public double getSpeed() {
			return speed;
		}
	}

	// the upload of a list of files, one after the other
	public class TransferSession extends TransferProgress implements Runnable, Observer {
		Vector files;

		TransferSession(Vector files) {
			this.files = files;
			// Sizes are summed once, here; File.length gives 0 for a path that does not exist.
			fileCount = files.size();
			for(int i = 0; i < fileCount; i++)
				sessionSize += new File((String)files.elementAt(i)).length();
		}

		/**
		 * The current copier calls this as it advances; its figures are copied and the session's
		 * own observers are then told.
		 */
		public void update(Observable o, Object arg) {
			percent = copier.getPercent();
			bytes = copier.getBytesDone();
			speed = copier.getSpeed();
			setChanged();
			notifyObservers();
		}

		public void run() {
			// start once the login's observers have been told
			synchronized(task) {}
			try {
				for(int i = 0; i < fileCount && !cancelled; i++) {
					File f = new File((String)files.elementAt(i));
					message = text("MESSAGE.TRANSFERRING") + " " + f.getName();
					// Adds the previous file's bytes before resetting them; on the first pass,
					// bytes is still 0.
					sessionBytes += bytes;
					bytes = 0;
					totalBytes = f.length();
					// The local file is opened before the data connection and closed again if
					// openData throws.
					BufferedInputStream local = new BufferedInputStream(new FileInputStream(f));
					try {
						data = openData("STOR " + f.getName());
					} catch(IOException e) {
						local.close();
						throw e;
					}
					copier = new StreamCopier(f.getName(), totalBytes, 0, local, new BufferedOutputStream(data.getOutputStream()));
					copier.addObserver(this);
					// A cancel that arrives between openData and here skips the copy entirely.
					if(!cancelled)
						copier.run();
					data.close();
					local.close();
					// Closing the data socket ends the upload, and the server then sends its final
					// reply. After a cancel, any first digit is accepted because the server may
					// report an aborted transfer; otherwise the reply must be 2xx.
					String reply = command(null, cancelled ? "12345" : "2");
					// A failed copy is raised with the server's reply attached, which ends the
					// session.
					if(copier.isFailed())
						throw new FtpDataException(text("DIALOG.ERROR.TRANSFER") + ": " + reply);
					filesDone++;
				}
			} catch(IOException e) {
				fail(e);
			}
			// Reached after success, cancel or error, so observers always see done.
			done = true;
			setChanged();
			notifyObservers();
		}
	}
}
