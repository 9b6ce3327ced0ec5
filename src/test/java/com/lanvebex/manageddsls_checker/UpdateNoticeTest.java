package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Past the validity date the Update Required window shows (NO is taken in MainRunTest)
 */
class UpdateNoticeTest {

    @Test
    void yesChoosesToDownloadTheNewVersion() throws Exception {
        // Runs on its own thread because checkExeVersion does not return until the window is
        // answered.
        Thread check = new Thread(() -> new Exe_Version_Update().checkExeVersion());
        check.start();
        StandIns.press(StandIns.window("A newer version"), "YES");
        // Waits at most 10 s. The isAlive check then proves the check returned.
        check.join(10000);
        assertFalse(check.isAlive());
        assertTrue(Exe_Version_Update.downloading_new_version);
        assertFalse(Exe_Version_Update.continuing_current_version);
    }
}
