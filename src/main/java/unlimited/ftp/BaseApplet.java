/*
 * An abstract base for an FTP client applet: it declares the user-interface hooks that concrete
 * applets must supply and holds the connection settings and a shared message table. It also gives
 * common helpers: a host-bound license-key check, opening pages in the browser, listing Windows
 * drive roots, loading images, reading applet parameters and parsing colors. The license check
 * hashes the host's IP and domain with the product name and compares the result with KEY, then
 * KEY1, KEY2 and so on. The helpers keep no state between calls.
 */
package unlimited.ftp;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import unlimited.ftp.FtpEngine.TransferSession;

public abstract class BaseApplet extends Applet implements FtpCallback, Observer {
	String userName;
	/**
	 * Hooks that concrete applets implement; this class declares them but calls none of them
	 * itself.
	 */
	public abstract void onMessage(String msg);
	public abstract void showError(String title,String msg);
	public abstract void showBusy(String msg);
	public abstract void attachSession(TransferSession ts);
	public abstract void setModelHandler(ModelHandler h);
	public abstract boolean askConfirmation(String title, String msg);
	public abstract int askChoice(String title, String msg);
	public abstract void hideBusy();
	public abstract void onDisconnect();
	public abstract void onConfigChanged();
	public abstract int getViewMode();
	public abstract void setMessage(String key);
	public abstract void disconnect();
	
	/**
	 * Connection settings kept as package-private fields; nothing in this class assigns or reads
	 * them.
	 */
	String password;
	int port;
	String server;
	String remoteDir;
	boolean passive;
	public abstract void update(Observable arg0, Object arg1);
	
	String localDir;
	/**
	 * Created empty here; getMessages hands out this same instance, so what one caller loads, all
	 * callers see.
	 */
	Properties messages = new Properties();

	public BaseApplet() {
		super();
	}

	/**
	 * Returns true once any key matches either the IP digest or the domain digest and, for dated
	 * keys, has not passed its expiry; otherwise it prints the reason and returns false.
	 */
	boolean checkLicense(String productName) {
		// Get the IP or domain of the applet host
		URL codeBase = this.getCodeBase();
		String testDomain = codeBase.getHost();
		String testIPAddress = "";
		String testDomainGroup = "";
		String ignore = "";
		// Get the IP address of the server
		try {
			// A failed lookup is ignored, and the IP string keeps its initial value.
			InetAddress addr = InetAddress.getByName( testDomain );
			testIPAddress = addr.getHostAddress();
		} catch ( Exception e ) {}
		// Reduce the host name to its last two labels (three when the second-level label is edu or com)
		StringTokenizer st = new StringTokenizer( testDomain, "." );
		if ( st.countTokens() >= 2 ) {
			String thirdLevel = "";
			String secondLevel = "";
			String topLevel = "";
			// Keeps the last three labels as they pass; for "ftp.example.com" this ends with
			// secondLevel "example" and topLevel "com", giving the group "example.com".
			while ( st.hasMoreTokens() ) {
				thirdLevel = secondLevel;
				secondLevel = topLevel;
				topLevel = st.nextToken();
			}
			try {
				// A numeric last label means the host is an IP address
				Integer.parseInt( topLevel );
			} catch ( Exception e ) {
				testDomainGroup = secondLevel + "." + topLevel;
				if ( secondLevel.equals( "edu" ) || ( secondLevel.equals( "com" ) ) ) {
					testDomainGroup = thirdLevel + testDomainGroup;
				}
			}
		}
		else {
			// A host with a single label, such as "localhost", is used as the group unchanged.
			testDomainGroup = testDomain;
		}
		// Generate an MD5 hash of the IP address and the product name
		unlimited.util.Md5 md5Digest = new unlimited.util.Md5();
		byte[] source = new byte[16];
		// Each digest is taken over the host value followed by the product name and turned into a
		// hex string for comparison with the key text.
		md5Digest.update( testIPAddress.getBytes(), 0, testIPAddress.length() );
		md5Digest.update( productName.getBytes(), 0, productName.length() );
		String ipMd5String = unlimited.util.Md5.toHex( md5Digest.digest() );
		// Generate an MD5 hash of the domain and the product name
		md5Digest = new unlimited.util.Md5();
		source = new byte[16];
		md5Digest.update( testDomainGroup.getBytes(), 0, testDomainGroup.length() );
		md5Digest.update( productName.getBytes(), 0, productName.length() );
		String domainMd5String = unlimited.util.Md5.toHex( md5Digest.digest() );
		Calendar current = Calendar.getInstance();
		// Get the key parameter from the applet tag
		String xxxxxx = getParameter( "KEY", "" );
		// A 32-character key must equal one of the two hex digests exactly, and it never expires.
		if ( xxxxxx.length() == 32 ) {
			if ( xxxxxx.compareTo( ipMd5String ) == 0 ) {
				return true;
			}
			if ( xxxxxx.compareTo( domainMd5String ) == 0 ) {
				return true;
			}
		}
		else if ( xxxxxx.length() == 38 ) {
			// A 38-character key is decoded and split into a 2-character day, 16 hash characters,
			// a 2-character year, 16 more hash characters and a 2-character month. The two hash
			// parts joined form the 32 characters compared with the digests.
			String lookupString = unlimited.util.KeyDecoder.decode( xxxxxx );
			String hashValue1 = lookupString.substring( 0, 2 );
			String hashValue2 = lookupString.substring( 2, 18 );
			String hashValue3 = lookupString.substring( 18, 20 );
			String hashValue4 = lookupString.substring( 20, 36 );
			String hashValue5 = lookupString.substring( 36, 38 );
			// Each date field is hex divided by 8; for example, a month field "60" is 96 / 8 = 12,
			// less 1 gives 11, which Calendar reads as December because its months count from
			// zero.
			int fulProp = Integer.parseInt( hashValue1, 16 );
			fulProp /= 8;
			int fumProp = Integer.parseInt( hashValue5, 16 );
			fumProp /= 8;
			fumProp--;
			int fyrProp = Integer.parseInt( hashValue3, 16 );
			fyrProp /= 8;
			fyrProp += 2000;
			// The key stays valid through the last second of that day; the other time fields keep
			// their values from the moment of the call.
			Calendar expiration = Calendar.getInstance();
			expiration.set( Calendar.DAY_OF_MONTH, fulProp );
			expiration.set( Calendar.MONTH, fumProp );
			expiration.set( Calendar.YEAR, fyrProp );
			expiration.set( Calendar.HOUR_OF_DAY, 23 );
			expiration.set( Calendar.MINUTE, 59 );
			expiration.set( Calendar.SECOND, 59 );
			String appliedHash = hashValue2 + hashValue4;
			if ( ( ipMd5String.compareTo( appliedHash ) == 0 ) || ( domainMd5String.compareTo( appliedHash ) == 0 ) ) {
				if ( current.getTime().getTime() < expiration.getTime().getTime() ) {
					// Counts days by day of year, so the warning shows only when expiry is 1 to 30
					// days later.
					int daysToGo = expiration.get( Calendar.DAY_OF_YEAR ) - current.get( Calendar.DAY_OF_YEAR );
					if ( ( daysToGo <= 30 ) && ( daysToGo >= 1 ) ) {
						System.out.println( "The key \"" + xxxxxx + "\" will expire in " + daysToGo + " days.  Please contact licensing@vendor.example to renew your key." );
					}
					System.out.println( "Key: " + xxxxxx + " valid" );
					return true;
				}
				else {
					System.out.println( "Key: " + xxxxxx + " not valid past " + expiration.getTime() + "." );
				}
			}
			else {
				System.out.println( "Key: " + xxxxxx + " not valid for your domain or IP" );
			}
		}
		String kParam;
		// Tries KEY1, KEY2 and so on, stopping at the first number with no parameter, so a gap
		// ends the search.
		for ( int kNumber = 1; ( kParam = getParameter( "KEY" + kNumber ) ) != null; kNumber++ ) {
			String xxxxxxN = kParam;
			if ( xxxxxxN.length() == 32 ) {
				if ( xxxxxxN.compareTo( ipMd5String ) == 0 ) {
					return true;
				}
				if ( xxxxxxN.compareTo( domainMd5String ) == 0 ) {
					return true;
				}
			}
			else if ( xxxxxxN.length() == 38 ) {
				String lookupString = unlimited.util.KeyDecoder.decode( xxxxxxN );
				String hashValue1 = lookupString.substring( 0, 2 );
				String hashValue2 = lookupString.substring( 2, 18 );
				String hashValue3 = lookupString.substring( 18, 20 );
				String hashValue4 = lookupString.substring( 20, 36 );
				String hashValue5 = lookupString.substring( 36, 38 );
				int fulProp = Integer.parseInt( hashValue1, 16 );
				fulProp /= 8;
				int fumProp = Integer.parseInt( hashValue5, 16 );
				fumProp /= 8;
				fumProp--;
				int fyrProp = Integer.parseInt( hashValue3, 16 );
				fyrProp /= 8;
				fyrProp += 2000;
				// A field out of range makes the whole check return false at once, without trying
				// any later numbered key.
				if ( fulProp > 31 ) {
					return false;
				}
				if ( fumProp > 11 ) {
					return false;
				}
				if ( fyrProp > 2009 ) {
					return false;
				}
				Calendar expiration = Calendar.getInstance();
				expiration.set( Calendar.DAY_OF_MONTH, fulProp );
				expiration.set( Calendar.MONTH, fumProp );
				expiration.set( Calendar.YEAR, fyrProp );
				expiration.set( Calendar.HOUR_OF_DAY, 23 );
				expiration.set( Calendar.MINUTE, 59 );
				expiration.set( Calendar.SECOND, 59 );
				String appliedHash = hashValue2 + hashValue4;
				if ( ( ipMd5String.compareTo( appliedHash ) == 0 ) || ( domainMd5String.compareTo( appliedHash ) == 0 ) ) {
					if ( current.getTime().getTime() < expiration.getTime().getTime() ) {
						int daysToGo = expiration.get( Calendar.DAY_OF_YEAR ) - current.get( Calendar.DAY_OF_YEAR );
						if ( ( daysToGo <= 30 ) && ( daysToGo >= 1 ) ) {
							System.out.println( "The key \"" + xxxxxxN + "\" will expire in " + daysToGo + " days.  Please contact licensing@vendor.example to renew your key." );
						}
						System.out.println( "Key" + kNumber + ": " + xxxxxxN + " valid" );
						return true;
					}
					else {
						System.out.println( "Key" + kNumber + ": " + xxxxxxN + " not valid past " + expiration.getTime() + "." );
					}
				}
				else {
					System.out.println( "Key" + kNumber + ": " + xxxxxxN + " not valid for your domain or IP" );
				}
			}
		}
		// Reached when no key matched, including when no key was given.
		System.out.println( "Invalid license key or no key present.  Contact this site's administrator." );
		return false;
	}

	public boolean showPage( String url ) {
		// Opens in the current top-level window, not in a new one.
		return showDocument2( url, false );
	}

	public boolean showDocument2( String url, boolean openInNewWindow ) {
		try {
			// Support both absolute and relative URLs
			if ( !url.startsWith( "http://" ) && !url.startsWith( "https://" ) ) {
				url = getCodeBase().toString() + url;
			}
			if ( openInNewWindow ) {
				getAppletContext().showDocument( new URL( url ), "_blank" );
			}
			else {
				getAppletContext().showDocument( new URL( url ), "_top" );
			}
		} catch ( Exception e ) {
			return false;
		}
		return true;
	}

	public String [ ] listDrives() {
		Vector results = new Vector();
		String [ ] vcroot = {
			"A:\\",
			"B:\\",
			"C:\\",
			"D:\\",
			"E:\\",
			"F:\\",
			"G:\\",
			"H:\\",
			"I:\\",
			"J:\\",
			"K:\\",
			"L:\\",
			"M:\\",
			"N:\\",
			"O:\\",
			"P:\\",
			"Q:\\",
			"R:\\",
			"S:\\",
			"T:\\",
			"U:\\",
			"V:\\",
			"W:\\",
			"X:\\",
			"Y:\\",
			"Z:\\"
		};
		// A:\ is always listed without a check; B:\ to Z:\ are listed only when they exist as
		// directories, so the result stays in letter order.
		results.addElement( vcroot[0] );
		for ( int i = 1; i < vcroot.length; i++ ) {
			File fDisk = new File( vcroot[i] );
			// Does disk exist?
			if ( fDisk.isDirectory() ) {
				results.addElement( vcroot[i] );
			}
		}
		String [ ] finalResults = new String [results.size()];
		for ( int i = 0; i < results.size(); i++ ) {
			finalResults[i] = results.elementAt( i ).toString();
		}
		return finalResults;
	}

	public AppletContext getContext() {
		return getAppletContext();
	}

	public Image loadImage( String imageName ) {
		// First, try to get the image from the class path
		Image ret = null;
		try {
			// A missing resource yields a null stream, and the first read then throws, so the
			// catch below loads the image from the code base.
			InputStream stream = this.getClass().getResourceAsStream( imageName );
			DataInputStream is = new DataInputStream( stream );
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			// Copies the resource byte by byte, so the whole image is in memory before the image
			// is created.
			while ( ( c = is.read() ) != -1 ) {
				bytes.write( c );
			}
			is.close();
			byte[] dd = bytes.toByteArray();
			ret = Toolkit.getDefaultToolkit().createImage( dd );
		} catch ( Exception e ) {
			// Fall back to loading it relative to the code base
			ret = this.getImage( getCodeBase(), imageName );
		}
		// Blocks until the image has loaded or failed; an interrupt just ends the wait early.
		MediaTracker mediaTracker = new MediaTracker( this );
		mediaTracker.addImage( ret, 0 );
		try {
			mediaTracker.waitForID( 0 );
		} catch ( InterruptedException ie ) {}
		return ret;
	}

	String getParameter( String param, String defVal ) {
		// Returns the parameter only when it is present and non-empty; otherwise the default.
		return( ( ( getParameter( param ) != null ) && ( getParameter( param ).compareTo( "" ) != 0 ) ) ? getParameter( param ) : defVal );
	}

	boolean getBooleanParameter( String param ) {
		// Only "true", in any letter case, counts; absent, empty or other values give false.
		return getParameter( param, "false" ).equalsIgnoreCase( "true" );
	}

	public Properties getMessages() {
		return messages;
	}

	Color parseColor( String color ) {
		// Expects decimal "r,g,b", such as "255,128,0". Fewer than three tokens or a non-number
		// throws, and Color rejects any value outside 0 to 255.
		StringTokenizer st = new StringTokenizer( color, "," );
		int r = Integer.parseInt( st.nextToken() );
		int g = Integer.parseInt( st.nextToken() );
		int b = Integer.parseInt( st.nextToken() );
		return new Color( r, g, b );
	}
}
