/*
 * Stand-in for the Windows host, not part of the product: brings up the JDK's own Linux graphics and fonts,
 * sockets and processes (with os.name set to Windows before that, their start-up fails), then reports os.name
 * as Windows and starts the checker. Run: java -cp <classpath> stubs/WindowsHost.java [options] (see stubs/run.sh).
 */
import java.awt.GraphicsEnvironment;
import java.nio.channels.SocketChannel;

import com.lanvebex.manageddsls_checker.Main;

public class WindowsHost {

    public static void main(String[] args) throws Exception {
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        SocketChannel.open().close();
        new ProcessBuilder("true").start().waitFor();
        System.setProperty("os.name", "Windows 10");
        Main.main(args);
    }
}
