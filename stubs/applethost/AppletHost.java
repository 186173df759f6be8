// Stand-in for the applet's host, a browser's Java plug-in or appletviewer, neither of which runs here.
// It does the host's part and no more: creates the applet named first, gives it the NAME=VALUE page
// parameters that follow (names matched without regard to case, as in an HTML page), the current
// folder as code base and document base, and a window with a status line under the applet; it calls
// init() and start(), and stop() and destroy() when the window is closed. showDocument prints the URL
// and target it was asked to show. WIDTH and HEIGHT set the applet's size, as in an applet tag.
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost extends Frame implements AppletStub, AppletContext {
    public Applet applet;
    public Label status = new Label();
    private Hashtable params = new Hashtable();
    private Hashtable streams = new Hashtable();
    private URL base;

    /** @param args the applet's class name, then its page parameters as NAME=VALUE */
    public static void main(String[] args) throws Exception {
        open(args).addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    public static AppletHost open(String[] args) throws Exception {
        return new AppletHost((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), args);
    }

    public AppletHost(Applet applet, String[] args) throws Exception {
        super("Applet: " + args[0]);
        this.applet = applet;
        for(int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        base = new File(System.getProperty("user.dir")).toURI().toURL();
        applet.setStub(this);
        add(applet, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        applet.init();
        applet.start();
        appletResize(Integer.parseInt(getParameter("WIDTH", "480")), Integer.parseInt(getParameter("HEIGHT", "160")));
        setVisible(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public void close() {
        applet.stop();
        applet.destroy();
        dispose();
    }

    private String getParameter(String name, String def) {
        String value = getParameter(name);
        return value == null ? def : value;
    }

    // AppletStub

    public boolean isActive() {
        return isDisplayable();
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
        pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name.equalsIgnoreCase(getParameter("NAME", "")) ? applet : null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.addElement(applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String text) {
        status.setText(text);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
