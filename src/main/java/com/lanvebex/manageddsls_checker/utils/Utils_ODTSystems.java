/*
 * Loads a JSON file, found by joining a directory shared by all instances with a per-instance file
 * name, and keeps its root object for lookups by key. isODTModeEnabled or readODTFile must succeed
 * before any getter is called, because the getters read the stored object directly and would throw
 * NullPointerException while it is null. Keys that are missing give empty values instead of null.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_ODTSystems {
  
  /**
   * The name is resolved against the shared directory, not the working directory.
   */
  public Utils_ODTSystems(String ODTFilePath)
  {
    _ODTFilePath = ODTFilePath;
    logger.debug("ODT File Path: {}",_ODTFilePath);
  }
  
  public Utils_ODTSystems()
  {
    logger.debug("ODT File Path: {}",_ODTFilePath);
  }
  
  /**
   * Parses at most once per instance. Later calls reuse the stored object even if the file
   * changes, and a missing file gives false.
   */
  public boolean readODTFile() {

    File ODTFile = new File(_ODTDirPath+File.separator+_ODTFilePath);
    if (ODTFile.exists()) {
      if (null == _jsonObject) {
      JSONParser parser = new JSONParser();
      try (BufferedReader  ODTBufferedReader  = new BufferedReader(new FileReader(ODTFile))) {
        _jsonObject         = (JSONObject)parser.parse(ODTBufferedReader);
        logger.debug("_jsonObject {}",_jsonObject);
      } 
      catch (IOException e)
      {
        logger.error("The file {} can not be read. Error: {}", _ODTDirPath+"\\"+_ODTFilePath + " : " + e.getMessage());
        logger.error("Error is {}" + e.getMessage() );
        logger.error("",e.fillInStackTrace());
      } 
      catch (Exception e)
      {
        logger.error("Parse Error: {}" + e.getMessage() );
        logger.error("", e.fillInStackTrace());
      }            
      }
      // an ODT file that can not be read or parsed does not enable the ODT mode
      return null != _jsonObject;
    }
    return false;
  }
  
  public boolean isODTModeEnabled()
  {
    if (readODTFile()) {
      logger.debug("Using ODT File and FilePath:" + _ODTFilePath);
      return true;
    }
    return false;
  }
  
  public List<String> getList(String tag)
  {
    List<String> list = new ArrayList<String>();   
    if (_jsonObject.containsKey(tag)) {
      list = (List<String>)_jsonObject.get(tag);
      return list;
    }
    return list;
  }
  
  /**
   * A missing key gives "", and a value that is not a string throws ClassCastException.
   */
  public String get(String tag)
  {
    String value = "";   
    if (_jsonObject.containsKey(tag)) {
      value = (String) _jsonObject.get(tag);
      return value;
    }
    return value;
  }  
  
  /**
   * The empty object returned for a missing key is new and is not stored.
   */
  public JSONObject getObject(String tag)
  {
    if (_jsonObject.containsKey(tag)) {
      return (JSONObject)_jsonObject.get(tag);
    }
    return new JSONObject();
  } 
  
  public JSONArray getArray(String tag)
  {
    if (_jsonObject.containsKey(tag)) {
      return (JSONArray)_jsonObject.get(tag);
    }
    return new JSONArray();
  } 
  
  /**
   * Because the field is static, this changes the path for every instance, but only for reads that
   * have not yet parsed.
   */
  public static void setODTDirPath(String dirPath)
  {
    _ODTDirPath = dirPath;
  }
  
  private String _ODTFilePath     = "ODTFile.txt";
  private static String _ODTDirPath       = "C:\\tmp";
  private JSONObject    _jsonObject  = null;
  private static final Logger logger = LoggerFactory.getLogger(Utils_ODTSystems.class);
}
