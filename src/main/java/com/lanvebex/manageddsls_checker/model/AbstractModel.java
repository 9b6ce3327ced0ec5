/*
 * Base for each eligibility check: a subclass fills a specification, a display name, a measured
 * value and a status, and update() runs the four setters in that order. The getters hand out the
 * live maps, so a reader sees whatever the setters stored. Static fields such as _globalStatus,
 * _browserGlobalStatus and _pacFiles are shared by every check, so one check's result is visible
 * to all of them.
 */
package com.lanvebex.manageddsls_checker.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class AbstractModel implements the abstract methods related to various MDSLS checks
 * 
 */
public abstract class AbstractModel {
    private static final Logger logger = LoggerFactory.getLogger(AbstractModel.class);
    /**
     * Resolved once when the class loads, from java.io.tmpdir; with a temp directory of /tmp it
     * becomes /tmp/Temp.txt.
     */
    public static String filepath = new File(System.getProperty("java.io.tmpdir"), "Temp.txt").getPath();
    public static String status_ok = "ok";
    public static String status_ko = "ko";
    public static String status_warning = "warning";

    public String getCheckType()
    {
        return _checkType;
    }

    public String getCheckName()
    {
        return _name;
    }

    public Map<String, List<String>> getSpecifications()
    {
        return _specificationsMap;
    }

    public Map<String, List<String>> getCheckValue()
    {
        return _valueMap;
    }

    public Map<String, List<Map<String, String>>> getCheckStatus()
    {
        return _statusMap;
    }

    protected abstract void setCheckSpecifications();

    protected abstract void setCheckName();

    protected abstract void setCheckValue();

    protected abstract void setCheckStatus();

    /**
     * Must run before the getters are read, because the maps stay empty until the setters fill
     * them.
     */
    public void update()
    {
        try {
            setCheckSpecifications();
            setCheckName();
            setCheckValue();
            setCheckStatus();
        } catch (Exception e) {
            logger.error("wait Exception", e);
            // an unfinished check is no pass: the global status fails and the caller leaves the check out
            _globalStatus = false;
            throw e;
        }
    }

    public boolean getGlobalStatus()
    {
        return _globalStatus;
    }

    protected String _checkType = "software";
    protected String _name = "";
    protected Map<String, List<String>> _specificationsMap = new HashMap<>();
    protected Map<String, List<String>> _valueMap = new HashMap<>();
    protected Map<String, List<Map<String, String>>> _statusMap = new HashMap<>();

    // Initialize the global status of MDSLS eligibility as ok
    public static boolean _globalStatus = true;

    public static Map<String, Boolean> _browserGlobalStatus = new HashMap<>();

    public static boolean _npStatus = false;

    // Pac Files
    protected static List<String> _pacFiles = new ArrayList<>();

    /**
     * Returns the shared list itself rather than a copy, so callers see and share later additions.
     */
    public static List<String> GetPacFiles()
    {
        return _pacFiles;
    }
}
