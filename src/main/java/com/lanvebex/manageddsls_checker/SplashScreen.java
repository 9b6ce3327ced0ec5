/*
 * Builds and later closes an undecorated splash window showing an app icon, a central image and an
 * animated loader beneath it. The three initializer methods differ only in which central image
 * they load and in the window title. Each one replaces the static frame and labels, so both close
 * methods act on whichever window was built last. Callers take the single instance from
 * getInstance, call one initializer, then call one close method with the same hideSplash flag.
 * When that flag is true, nothing is built or closed.
 */
package com.lanvebex.manageddsls_checker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that handles the splashscreen when the checker is executing
 */
public class SplashScreen  {

    private static final Logger logger = LoggerFactory.getLogger(SplashScreen.class);
    private static JLabel label = null;
    private static JLabel label_loader = null;
    /**
     * Shared by all initializers; a second initializer call overwrites this reference, leaving
     * only the newest window reachable by the close methods.
     */
    private static JFrame  frame = null;
    private static SplashScreen instance;
    private boolean isInitialized = false;


    /**
     * hideSplash is a boxed Boolean, so passing null makes the negation unbox it and throw a
     * NullPointerException before anything is built.
     */
    public synchronized void InitializeSplashScreen(Boolean hideSplash) {
        logger.info("Initializing splashscreen");
        
        if(!hideSplash) {
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
    
            label_loader = new JLabel();
            label_loader.setHorizontalAlignment(SwingConstants.CENTER);
    
            frame = new JFrame("Managed DSLS Eligibility Checker");
            
            try{
                URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
                URL urlImage = this.getClass().getResource("/img/SplashScreen.png");
                URL urlImage_loader = this.getClass().getResource("/img/ajax-loader.gif");
                frame.setIconImage(new ImageIcon(urlIcon).getImage());
                label.setIcon(new ImageIcon(urlImage));
                label_loader.setIcon(new ImageIcon(urlImage_loader));
                // With BorderLayout the loader animation sits in the south strip, directly under
                // the main image in the center.
                frame.add(label_loader, BorderLayout.SOUTH); 
                frame.add(label, BorderLayout.CENTER);
                // Undecoration must be set before the frame becomes displayable, which is why it
                // precedes pack and setVisible.
                frame.setUndecorated(true);
                frame.getContentPane().setBackground(Color.white);
                // This close operation is what lets CloseSplashScreenFinal end the whole
                // application, not just this window.
                frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                frame.setSize(1080, 600);
                // pack resizes the frame to its components' preferred sizes, so the final size
                // follows the loaded images rather than the 1080 by 600 set just above.
                frame.pack();
                // A null reference centers the window on the screen; this must come after pack,
                // since centering uses the packed size.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            } catch (Exception e){
                logger.error("Exception: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            }
        }
    }

    /**
     * Same construction as InitializeSplashScreen, but the central image is the twenty-second
     * variant.
     */
    public synchronized void InitializeSplashScreen_20Sec(Boolean hideSplash) {
        logger.info("Initializing splashscreen");

        if(!hideSplash) {
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);

            label_loader = new JLabel();
            label_loader.setHorizontalAlignment(SwingConstants.CENTER);

            frame = new JFrame("ManagedDSLS Eligibility Checker");
            
            try{
                URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
                URL urlImage = this.getClass().getResource("/img/SplashScreen_20Seconds.png");
                URL urlImage_loader = this.getClass().getResource("/img/ajax-loader.gif");
                frame.setIconImage(new ImageIcon(urlIcon).getImage());
                label.setIcon(new ImageIcon(urlImage));
                label_loader.setIcon(new ImageIcon(urlImage_loader));
                frame.add(label_loader, BorderLayout.SOUTH); 
                frame.add(label, BorderLayout.CENTER);
                frame.setUndecorated(true);
                frame.getContentPane().setBackground(Color.white);
                frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                frame.setSize(1080, 600);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            } catch (Exception e){
                logger.error("Exception: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            }
        }
    }

    /**
     * Same construction again, with the thirty-second variant as the central image.
     */
    public synchronized void InitializeSplashScreen_30Sec(Boolean hideSplash) {
        logger.info("Initializing splashscreen");
        
        if(!hideSplash) {
            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);

            label_loader = new JLabel();
            label_loader.setHorizontalAlignment(SwingConstants.CENTER);

            frame = new JFrame("ManagedDSLS Eligibility Checker");
            
            try{
                URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
                URL urlImage = this.getClass().getResource("/img/SplashScreen_30Seconds.png");
                URL urlImage_loader = this.getClass().getResource("/img/ajax-loader.gif");
                frame.setIconImage(new ImageIcon(urlIcon).getImage());
                label.setIcon(new ImageIcon(urlImage));
                label_loader.setIcon(new ImageIcon(urlImage_loader));
                frame.add(label_loader, BorderLayout.SOUTH); 
                frame.add(label, BorderLayout.CENTER);
                frame.setUndecorated(true);
                frame.getContentPane().setBackground(Color.white);
                frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                frame.setSize(1080, 600);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            } catch (Exception e){
                logger.error("Exception: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            }
        }
    }

    public void CloseSplashScreen(Boolean hideSplash){
        // Disposing releases the window without firing a closing event, so the default close
        // operation does not run and the program keeps going. A frame must have been built first,
        // or frame is null.
        if(!hideSplash) { frame.dispose(); }
        
    }

    public void CloseSplashScreenFinal(Boolean hideSplash){
        // Sending WINDOW_CLOSING runs the EXIT_ON_CLOSE default operation, which terminates the
        // JVM rather than only hiding the splash.
        if(!hideSplash) { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); }
    } 

    /**
     * Creates the instance lazily on first call; synchronization keeps two threads racing on that
     * first call from each building one.
     */
    public static synchronized SplashScreen getInstance(){
    if(instance == null){
        instance = new SplashScreen();
    }
        return instance;
    }

}
