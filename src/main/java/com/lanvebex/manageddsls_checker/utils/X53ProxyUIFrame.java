/*
 * Shows a modal-style Swing window that asks for proxy credentials and hands the answer back to
 * another thread through a shared lock object. The constructor loads localized strings, builds a
 * three-row layout of messages, fields and buttons, and registers the frame as its own button and
 * window listener. Each way out of the window (OK, Cancel, or closing it) records an action name,
 * calls notify on the lock and disposes the frame. A caller waiting on that lock then reads
 * isOkPressed, getActionName and the static credentials table.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X53ProxyUIFrame extends JFrame
        implements ActionListener, WindowListener {

    private static final Logger logger = LoggerFactory.getLogger(X53ProxyUIFrame.class);

    private JButton pSubmitButton;
    private JButton pCancelButton;

    private JPanel pCredentialsPanel;
    private JPanel pUserPanel;
    private JPanel pPasswordPanel;

    private JPanel pSubmitPanel;
    private JPanel pCancelPanel;

    private JPanel pMainPanel;
    private JPanel pMsgPanel;

    private JPanel pUserMainPanel;
    private JPanel pPassMainPanel;
    private JPanel pButtonMainPanel;


    private JLabel pMessageLabel1;
    private JLabel pMessageLabel2;
    private JLabel pUserLabel;
    private JLabel pPasswordLabel;

    private JTextField pUserText;
    private JTextField pPasswordText;

    /**
     * Monitor shared with the thread that opened the window; each exit path notifies it exactly
     * once.
     */
    private Object lock = null;

    /**
     * Stays null until a button or window-closing event sets it, which lets windowClosed tell
     * whether another path already notified.
     */
    private String action = null;
    private boolean bOkPressed = false;

    private String proxyMessage1 = "Your internet connection uses a proxy server.";
    private String proxyMessage2 = "Enter the proxy server credentials to complete your connection to 3DEXPERIENCE.";
    private String proxyTitle = "Authentication required";
    private String proxyUsername = "User name";
    private String proxyPassword = "Proxy password";
    private String okBtnLabel = "Ok";
    private String cancelBtnLabel = "Cancel";

    /**
     * Static, so the latest submitted credentials are shared by every instance and overwrite
     * earlier ones under the keys proxyuser and proxypassword.
     */
    public static Hashtable proxyDetailsTable = new Hashtable<>();


    public X53ProxyUIFrame(Object lock) {
        this.lock = lock;

        // Each lookup replaces one default in turn, so a missing key keeps the strings loaded
        // before it and leaves the remaining defaults in place.
        try {
            ResourceBundle proxyResourceBundle = ResourceBundle.getBundle("iefClientStringResourceBundle", Locale.getDefault());
            this.proxyTitle  = proxyResourceBundle.getString("iefclient.proxy.title");
            this.proxyMessage1 = proxyResourceBundle.getString("iefclient.proxy.message1");
            this.proxyMessage2 = proxyResourceBundle.getString("iefclient.proxy.message2");
            this.proxyUsername = proxyResourceBundle.getString("iefclient.proxy.username");
            this.proxyPassword = proxyResourceBundle.getString("iefclient.proxy.password");
            this.okBtnLabel = proxyResourceBundle.getString("iefclient.proxy.okbtnlabel");
            this.cancelBtnLabel = proxyResourceBundle.getString("iefclient.proxy.cancelbtnlabel");
        } catch (Exception exp) {
            logger.error("",exp);
        }



        this.pMsgPanel = new JPanel();
        this.pMsgPanel.setLayout(new GridLayout(2, 1));
        this.pMessageLabel1 = new JLabel(this.proxyMessage1, SwingConstants.LEFT);
        this.pMsgPanel.add(this.pMessageLabel1);
        this.pMessageLabel2 = new JLabel(this.proxyMessage2, SwingConstants.LEFT);
        this.pMsgPanel.add(this.pMessageLabel2);
        this.pMsgPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));


        this.pUserLabel = new JLabel(this.proxyUsername + ":", SwingConstants.RIGHT);
        this.pUserText = new JTextField(15);
        this.pUserPanel = new JPanel();
        this.pUserPanel.add(this.pUserText);

        this.pUserMainPanel = new JPanel();
        this.pUserMainPanel.setLayout(new FlowLayout());
        this.pUserMainPanel.add(this.pUserLabel);
        this.pUserMainPanel.add(this.pUserPanel);

        this.pPasswordLabel = new JLabel(this.proxyPassword + ":", SwingConstants.RIGHT);
        this.pPasswordText = new JPasswordField(15);
        this.pPasswordPanel = new JPanel();
        this.pPasswordPanel.add(this.pPasswordText);
        this.pPassMainPanel = new JPanel();
        this.pPassMainPanel.setLayout(new FlowLayout());
        this.pPassMainPanel.add(this.pPasswordLabel);
        this.pPassMainPanel.add(this.pPasswordPanel);




        this.pCredentialsPanel = new JPanel();
        this.pCredentialsPanel.setLayout(new GridLayout(2, 1));
        this.pCredentialsPanel.add(this.pUserMainPanel);
        this.pCredentialsPanel.add(this.pPassMainPanel);


        this.pSubmitButton = new JButton(this.okBtnLabel);
        this.pSubmitPanel = new JPanel();
        this.pSubmitPanel.add(this.pSubmitButton);

        this.pCancelButton = new JButton(this.cancelBtnLabel);
        this.pCancelPanel = new JPanel();
        this.pCancelPanel.add(this.pCancelButton);

        this.pButtonMainPanel = new JPanel();
        this.pButtonMainPanel.setLayout(new FlowLayout());
        this.pButtonMainPanel.add(this.pSubmitPanel);
        this.pButtonMainPanel.add(this.pCancelPanel);

        this.pMainPanel = new JPanel();
        // Three rows hold the message panel, the credentials panel and the button panel, in the
        // order they are added below.
        this.pMainPanel.setLayout(new GridLayout(3, 1));
        this.pMainPanel.add(this.pMsgPanel);
        this.pMainPanel.add(this.pCredentialsPanel);
        this.pMainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.pMainPanel.add(this.pButtonMainPanel);

        add(this.pMainPanel, "Center");

        this.pSubmitButton.addActionListener(this);
        this.pCancelButton.addActionListener(this);
        addWindowListener(this);

        setTitle(this.proxyTitle);

        // Builds a path that begins with the separator, so it resolves from the filesystem root,
        // for example /resources/graphic/icons/3DSCompass.png on Unix.
        StringBuffer installPathBuffer = new StringBuffer();
        installPathBuffer.append(java.io.File.separator);
        installPathBuffer.append("resources");
        installPathBuffer.append(java.io.File.separator);
        installPathBuffer.append("graphic");
        installPathBuffer.append(java.io.File.separator);
        installPathBuffer.append("icons");
        installPathBuffer.append(java.io.File.separator);
        installPathBuffer.append("3DSCompass.png");
        System.out.println(installPathBuffer.toString());
        ImageIcon img = new ImageIcon(installPathBuffer.toString());
        this.setIconImage(img.getImage());
    }


    /**
     * A JButton's action command defaults to its text, so the command is matched against the
     * possibly localized button labels rather than fixed strings.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        this.action = actionCommand;
        if (actionCommand.equals(this.okBtnLabel)) {
            String proxyUser = this.pUserText.getText();
            String proxyPassword = this.pPasswordText.getText();

            // Typing the literal word null, in any case, is treated the same as leaving the field
            // empty.
            if(proxyUser == null || ("null").equalsIgnoreCase(proxyUser)) {
                proxyUser = "";
            }
            if(proxyPassword == null || ("null").equalsIgnoreCase(proxyPassword)) {
                proxyPassword = "";
            }

            // The table is written before the lock is notified, so a woken thread finds the new
            // values already stored.
            this.proxyDetailsTable.put("proxyuser", proxyUser);
            this.proxyDetailsTable.put("proxypassword", proxyPassword);
            this.bOkPressed = true;
            // Wake up the thread waiting on the lock for the user's answer
            synchronized (this.lock) {
                this.lock.notify();
            }
            setVisible(false);
            dispose();
        }

        // Cancel leaves the credentials table untouched; the action name is the Cancel label, and
        // isOkPressed reports false.
        if (actionCommand.equals(this.cancelBtnLabel)) {
            this.bOkPressed = false;
            synchronized (this.lock) {
                this.lock.notify();
            }
            setVisible(false);
            dispose();
        }
    }


    /**
     * Meaningful only after the lock has been notified; true only when OK was the last button
     * pressed.
     */
    public boolean isOkPressed() {
        return this.bOkPressed;
    }


    /**
     * Returns the OK or Cancel label, Closing, Closed, or null while the window is still open.
     */
    public String getActionName() {
        return this.action;
    }


    public void windowActivated(WindowEvent event) {
    }


    /**
     * Fires after dispose, including the disposes done by the buttons and by windowClosing; for
     * example, after Cancel the action is already set, so this branch is skipped and the lock is
     * not notified a second time.
     */
    public void windowClosed(WindowEvent event) {
        if (this.action == null) {
            this.action = "Closed";
            synchronized (this.lock) {
                this.lock.notify();
            }
            setVisible(false);
            dispose();
        }
    }


    /**
     * Runs when the user closes the window from its title bar; it sets Closing unconditionally, so
     * the later windowClosed event does not notify again, and bOkPressed keeps its previous value.
     */
    public void windowClosing(WindowEvent event) {
        this.action = "Closing";
        synchronized (this.lock) {
            this.lock.notify();
        }
        setVisible(false);
        dispose();
    }


    public void windowDeactivated(WindowEvent event) {
    }


    public void windowDeiconified(WindowEvent event) {
    }


    public void windowIconified(WindowEvent event) {
    }


    public void windowOpened(WindowEvent event) {
    }
}
