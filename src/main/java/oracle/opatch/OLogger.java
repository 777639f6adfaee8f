/*
 * Provides a static logging facility that sends each message to the console and the session log
 * file, each side filtered by its own level threshold. Messages come in as plain text or as
 * resource keys; keys are resolved through resource bundles, formatted, and prefixed with the key,
 * and OUI-67 codes set the OPatch exit code. Console output goes through a tee stream once
 * initSessionLogFile or initSessionLogFileExternal has run, and through System.out and System.err
 * before that unless in SDK mode. File output goes only through justlog, which writes to whichever
 * tee streams exist. Warnings are also kept in a list that printWarningList prints as a numbered
 * summary.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.opatch.opatchprereq.OPatchChecks;
import oracle.sysman.oip.oipc.oipcl.OipclPrereqLogger;

public class OLogger
{
  private static boolean flush = true;

  // warning List

  private static ArrayList warningList = new ArrayList();

  // String buffer: call save(String s) to add the string to this buffer

  static StringBuffer  buff        = new StringBuffer();
  static FileWriter    logFile     = null;

  /**
   * Captured once when the class loads, so getTimeString, the log file name and every lsinventory
   * output name share one session timestamp rather than the current time.
   */
  private static final Date date   = new Date();
  /**
   * Non-null only after a session log init call; while set, console output goes through its
   * primary and error sides and justlog writes to it.
   */
  private static TeePrintStream logStream = null;
  /**
   * Set only on the OUI prereq path, lazily from printlnOnLog; justlog writes to it in addition to
   * logStream.
   */
  private static TeePrintStream OUILogStream = null;


  protected static String getTimeString()
  {
    return date.toString();
  }

  protected static String getCurrentTimeString()
  {
   Date date = new Date();
   return date.toString();
  }

  /**
   * Clears the tee's primary and error targets so later console calls stop reaching the terminal;
   * does nothing before a session log stream exists.
   */
  protected static void disableConsoleOutput()
  {
    if (logStream != null)
    {
      logStream.setPrimary(null);
      logStream.setError(null);
    }
  }

  /**
   * Numbers entries from 1 by list position; each line goes through println, so the summary is
   * also logged at INFO.
   */
  static void printWarningList()
  {
    int       len    = warningList.size();

    Object    obj    = null;
    StringBuffer buff = null;

    if (len > 0)
    {
      println("--------------------------------------------------------------------------------");
      println("The following warnings have occurred during OPatch execution:");

      for (int i = 0; i < len; i++)
      {
        obj = warningList.get(i);
        if (obj instanceof String )
        {
          buff = new StringBuffer(String.valueOf(i+1));
          buff.append(") ");
          buff.append((String) obj);
          println(buff.toString());
        }
      }
      println("--------------------------------------------------------------------------------");
    }
  }


  // output types

  public final static int SEVERE  = Level.SEVERE.intValue();
  /**
   * The int levels reuse java.util.logging values (SEVERE 1000, WARNING 900, INFO 800, CONFIG 700,
   * FINE 500, FINER 400, FINEST 300). A larger number is more severe, so every filter below
   * compares with >=.
   */
  final static String SEVERE_OPTION = "Severe";
  public final static int WARNING = Level.WARNING.intValue();
  final static String WARNING_OPTION = "Warning";
  public final static int INFO    = Level.INFO.intValue();
  final static String INFO_OPTION = "Info";
  public final static int CONFIG  = Level.CONFIG.intValue();
  final static String CONFIG_OPTION = "Config";
  public final static int FINE    = Level.FINE.intValue();
  final static String FINE_OPTION = "Fine";

  public final static int FINER   = Level.FINER.intValue();
  final static String FINER_OPTION = "Finer";

  public final static int FINEST  = Level.FINEST.intValue();
  final static String FINEST_OPTION = "Finest";


  /**
   * Console threshold: log shows a non-SEVERE message only when its level is at least this value.
   */
  private static int logLevel     = INFO;
  /**
   * File threshold checked by justlog; it is independent of logLevel, so the file can be more or
   * less verbose than the console.
   */
  private static int logFileLevel = INFO;
  private static int defaultLogLevel = INFO;

  /**
   * Indexed directly by the level value, so the array has 1001 slots and only seven are filled; a
   * level outside 0..1000 cannot be used with justlog.
   */
  static String[] levelStr   = new String[SEVERE+1];
  static
  {
    levelStr[FINEST] = Level.FINEST.getLocalizedName();
    levelStr[FINER]  = Level.FINER.getLocalizedName();
    levelStr[FINE]   = Level.FINE.getLocalizedName();
    levelStr[CONFIG] = Level.CONFIG.getLocalizedName();
    levelStr[INFO]   = Level.INFO.getLocalizedName();
    levelStr[WARNING]= Level.WARNING.getLocalizedName();
    levelStr[SEVERE] = Level.SEVERE.getLocalizedName();

    setLogLevel(defaultLogLevel);
  }

  /**
   * Only main creates an instance; all state and behaviour are static.
   */
  private OLogger(){}

  /**
   * Creates the log directory if needed, then redirects System.out and System.err into a tee built
   * over the original streams and the log file. If mkdirs fails, nothing is redirected and
   * logStream keeps its old value.
   */
  protected static void initSessionLogFile(String oracleHomePath) throws IOException
  {
      String fileName = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
      String fileLoc = OPatchEnv.getLogFileLocation(oracleHomePath);
      File dirPath = new File(fileLoc);

      boolean ok = true;
      if (!dirPath.exists())
      {
         ok = dirPath.mkdirs();
      }

      if (ok)
      {
           try
           {
               // The original System streams are read before setOut and setErr replace them, so
               // the tee forwards to the real console and not to itself.
               logStream = new TeePrintStream(System.out, System.err,fileName);
               System.setOut(logStream);
               System.setErr(logStream);
           }
           catch(IOException ioe)
           {
               throw ioe;
           }
      }
  }

  /**
   * Same steps as initSessionLogFile, but the tee is stored in OUILogStream.
   */
  protected static void initOUICheckerLogFile(String oracleHomePath) throws IOException
  {
      String fileName = OPatchEnv.getLogFileNameAndLocation(oracleHomePath);
      String fileLoc = OPatchEnv.getLogFileLocation(oracleHomePath);
      File dirPath = new File(fileLoc);

      boolean ok = true;
      if (!dirPath.exists())
      {
         ok = dirPath.mkdirs();
      }

      if (ok)
      {
           try
           {
               OUILogStream = new TeePrintStream(System.out, System.err,fileName);
               System.setOut(OUILogStream);
               System.setErr(OUILogStream);
           }
           catch(IOException ioe)
           {
               throw ioe;
           }
      }
  }

  protected static void reopenSessionLogFile(String oracleHomePath) throws IOException
  {
      String fileLoc = OPatchEnv.getLogFileLocation(oracleHomePath);
  }

  /**
   * Only flushes and leaves the stream open; the Throwable catch also absorbs the
   * NullPointerException thrown when no session log exists.
   */
  protected static void closeDiskLogFile ()
  {
      try
      {
          logStream.flush();
      }
      catch(Throwable ioe)
      {
      }
  }

  /**
   * The caller supplies the full file path, and no directory is created, so the parent directory
   * must already exist.
   */
  public static void initSessionLogFileExternal(String fileName) throws IOException
  {
      try
      {
               logStream = new TeePrintStream(System.out, System.err,fileName);
               System.setOut(logStream);
               System.setErr(logStream);
      }
      catch(IOException ioe)
      {
               throw ioe;
      }
  }

  /**
   * After this the streams are closed but logStream and OUILogStream still refer to them, so later
   * console output goes to the closed tee.
   */
  protected static void closeLogFile ()
  {
    // Each stream is handled in its own try block, so a null or failing logStream still lets
    // OUILogStream be flushed and closed.
    try
    {
      logStream.flush();
      logStream.close();
    }
    catch(Throwable ioe)
    {
    }
    try
    {
      OUILogStream.flush();
      OUILogStream.close();
    }
    catch(Throwable ioe)
    {
    }
  }

  /**
   * Writes "<localized level name>:<text>" plus a newline to the file side of each existing tee,
   * never to the console. For example, with logFileLevel at INFO (800), a FINE (500) message is
   * dropped and a WARNING (900) message is written. Write errors are swallowed.
   */
  public static void justlog(int level, String str)
  {
    String s = levelStr[level];
    if (s==null)
    {
       // Covers levels that are in range but have no name, such as 850, which are labelled with
       // the FINEST name.
       s = Level.FINEST.getLocalizedName();
    }

    StringBuffer tmpB = new StringBuffer(s);
    tmpB.append(":");
    tmpB.append(str);
    tmpB.append("\n");

    if (logStream != null && level >= logFileLevel)
    {
      try
      {
          logStream.writeSecondary (tmpB.toString());
      }
      catch (Exception e)
      {
      }
    }
    if (OUILogStream != null && level >= logFileLevel)
    {
      try
      {
          OUILogStream.writeSecondary (tmpB.toString());
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Appends the current time, not the session time, to the caller's buffer, which stays changed.
   * The result goes to the file only, at INFO.
   */
  public static void logTime(StringBuffer entry)
  {
       String timeStamp = getCurrentTimeString();
       entry.append (timeStamp);
       printlnOnLog (INFO,entry.toString());
  }

  /**
   * Indents by caller type: none for null, the session or unknown types, two spaces for
   * PatchComponent, four for PatchAction. At FINE the console shows it only when logLevel is FINE
   * or lower.
   */
  public static void verbose(Object caller, StringBuffer buff)
  {
     StringBuffer indent = new StringBuffer("");
     if (caller != null && !(caller instanceof OPatchSession))
     {
         if (caller instanceof PatchComponent)
         {
             indent.append("  ");
         }
         else if (caller instanceof PatchAction)
         {
             indent.append("    ");
         }
     }

     StringBuffer output = new StringBuffer(indent.toString());
     output.append(buff.toString());
     log(FINE,output.toString());
  }

  /**
   * param: int level
   * param: String str
   */
  public static void log(int level, String str)
  {
      // Only levels above WARNING set the exit code. For "OUI-67073:Apply failed", characters 4 to
      // 8 give 67073, so the exit code is 73. "OUI-67000" or digits that do not parse still set
      // the exit code to 0. The length check of 10 guarantees both substrings are in range.
      String msgStr = str;
      if (level > WARNING)
      {
          String strP = str;
          int opatchExitCode = 0;
          if (str != null && str.startsWith("OUI-67") && str.length() >= 10)
          {
              strP = str.substring(4, 9);
              try
              {
                   int i = Integer.parseInt(strP);
                   if (i > 67000)
                   {
                       opatchExitCode = i - 67000; 
                   }
              }
              catch (Throwable t)
              {
              }
              OPatchEnv.setOpatchExitCode(opatchExitCode);
          }
      }

    // Strip the OUI-<code> prefix from the console output; the raw
    // string is kept in the log for warnings and errors.
      if (str != null && str.startsWith("OUI-67") && str.length() >= 10)
      {
          msgStr = str.substring(10);
      }

      // SEVERE always goes to the error stream, whatever logLevel is; other levels reach the
      // console only when they are at least logLevel.
      if (level == SEVERE)
      {
          printlnOnError(msgStr);
      }
      else if(level >= logLevel)
      {
          printlnOnConsole(msgStr);
      }
      // warnings and errors keep the message code in the log
      if (level >= WARNING)
      {
          justlog(level,str);
      }
      else
      {
          justlog(level,msgStr);
      }
  }

  /**
   * Builds "key:text" so the message carries its code, which log then turns into an exit code and
   * strips from the console text. Only IllegalArgumentException becomes fallback text; a
   * MissingResourceException for an unknown key reaches the caller.
   */
  private static String logres(int level, String key )
  {
      StringBuffer str = new StringBuffer(key);
      str.append(":");
      try
      {
       str.append (getString(key));
      }
      catch (IllegalArgumentException iae)
      {
       str.append ("Matching message not found in the Resource Bundle, logres(level, key): level=");
       str.append(level);
       str.append(", key=");
       str.append(key);
      }

      log(level, str.toString());

      return str.toString();
  }

  /**
   * Same as the key-only variant, but the bundle text is formatted with objs through MessageFormat
   * before logging.
   */
  private static String logres(int level, String key, Object[] objs )
  {
      StringBuffer str = new StringBuffer(key);
      str.append(":");
      try
      {
        str.append(getString(key, objs));
      }
      catch (IllegalArgumentException iae)
      {
        str.append ("Matching message not found in the Resource Bundle, logres(level, key, objs): level=");
        str.append(level);
        str.append(", key=");
        str.append(key);
      }
      log(level, str.toString());

      return str.toString();
  }

  /**
   * Looks the key up only in the named bundle sRes instead of the default four-bundle chain, then
   * formats it with objs.
   */
  private static String logres(int level, String sRes, String key, Object[] objs )
  {
      StringBuffer str = new StringBuffer(key);
      str.append(":");
      try
      {
        str.append (getString(sRes, key, objs));
      }
      catch (IllegalArgumentException iae)
      {
        str.append ("Matching message not found in the Resource Bundle, logres(level, sRes, key, objs): level=");
        str.append (level);
        str.append (", sRes=");
        str.append (sRes);
        str.append (", key=");
        str.append (key);
      }

      log(level, str.toString());

      return str.toString();
  }

  /**
   * Named-bundle lookup without formatting; the text is used as stored.
   */
  private static String logres(int level, String sRes, String key )
  {
      StringBuffer str = new StringBuffer(key);
      str.append(":");
      try
      {
        str.append (getString(sRes, key));
      }
      catch (IllegalArgumentException iae)
      {
        str.append ("Matching message not found in the Resource Bundle, logres(level, sRes, key): level=");
        str.append (level);
        str.append (", sRes=");
        str.append (sRes);
        str.append (", key=");
        str.append (key);
      }

      log(level, str.toString());

      return str.toString();
  }

  /**
   * Chooses the locale from the OPatch.LOCALE system property split on "_". For example, "fr"
   * becomes Locale("fr"), "pt_BR" becomes Locale("pt","BR"), and three parts add a variant. A
   * missing or empty value, four or more parts, or a value like "_" that splits to nothing falls
   * back to the default locale. A missing bundle or key throws MissingResourceException.
   */
  protected static String getString(String sRes, String key)
  {
      try
      {
        ResourceBundle rb = null;
        try
        { 
          String localeStr = System.getProperty("OPatch.LOCALE");

          if (localeStr == null || localeStr.equals("")) 
          { 
            rb = ResourceBundle.getBundle(sRes);
          } 
          else 
          { 
            String[] strs = localeStr.split("_"); 
            if (strs != null && strs.length != 0) 
            { 
              if (strs.length == 1) 
              { 
                rb = ResourceBundle.getBundle(sRes, new Locale(strs[0])); 
              } 
              else if (strs.length == 2) 
              { 
                rb = ResourceBundle.getBundle(sRes, new Locale(strs[0], strs[1])); 
              } 
              else if (strs.length == 3) 
              { 
                rb = ResourceBundle.getBundle(sRes, new Locale(strs[0], strs[1], strs[2])); 
              } 
              else 
              {
                rb = ResourceBundle.getBundle(sRes);
              } 
             } 
             else 
             {
               rb = ResourceBundle.getBundle(sRes);
             } 
          }
          
        }
        catch (MissingResourceException mre)
        {
          throw mre;
        }

        return rb.getString(key);
      }
      catch(MissingResourceException mre)
      {
        throw mre;
      }
  }

  /**
   * Searches four bundles in a fixed order and returns the first match, so a key in an earlier
   * bundle shadows the same key in later ones. If every bundle misses, the last
   * MissingResourceException is thrown.
   */
  public static String getString(String key)
  {
    String str = key;
    try
    {
      str = getString("oracle.opatch.OPatchRuntimeRes", key);
    }
    catch (MissingResourceException mre1)
    {
      try
      {
        str = getString("oracle.opatch.opatchutil.OPatchUtilRuntimeRes", key);
      }
      catch (MissingResourceException mre2)
      {
        try
        {
          str = getString("oracle.opatch.opatchactions.OPatchActionsRuntimeRes", key);
        }
        catch (MissingResourceException mre3)
        {
          try
          {
            str = getString("oracle.opatch.NonTranslatedRuntimeRes", key);
          }
          catch (MissingResourceException mre4)
          {
            throw mre4;
          }
        }
      }
    }
    return str;
  }

  /**
   * Substitutes objs into the pattern's {n} placeholders. For example, "Patch {0} applied" with
   * {"123"} gives "Patch 123 applied". A malformed pattern throws IllegalArgumentException, which
   * the logres and printlnres callers catch.
   */
  public static String getString(String key, Object[] objs)
  {
       String str = key;
       try
       {
          str = MessageFormat.format(getString(key), objs);
       }
       catch (MissingResourceException mre)
       {
         throw mre;
       }
       catch (IllegalArgumentException iae)
       {
         throw iae;
       }

       return str;
  }

  /**
   * Named-bundle counterpart of getString(key, objs); both exceptions pass to the caller.
   */
  protected static String getString(String sRes, String key, Object[] objs)
  {
       String str = key;
       try
       {
          str = MessageFormat.format(getString(sRes, key), objs);
       }
       catch (MissingResourceException mre)
       {
         throw mre;
       }
       catch (IllegalArgumentException iae)
       {
         throw iae;
       }

       return str;
  }

  /**
   * Prints to the console regardless of logLevel and logs at INFO; an unknown key still throws
   * MissingResourceException.
   */
  public static void printlnres(String key )
  {
      StringBuffer str = null;
      try
      {
        str = new StringBuffer(getString(key));
      }
      catch (IllegalArgumentException iae)
      {
        str = new StringBuffer();
        str.append ("Matching message not found in the Resource Bundle, printlnres(key): key=");
        str.append(key);
      }

      printlnOnConsole(str.toString());
      justlog(INFO, str.toString());
  }

  public static void printlnres(String key, Object[] objs )
  {
      StringBuffer str = null;
      try
      {
        str = new StringBuffer(getString(key, objs));
      }
      catch (IllegalArgumentException iae)
      {
        str = new StringBuffer();
        str.append ("Matching message not found in the Resource Bundle, printlnres(key, objs): key=");
        str.append(key);
      }

      printlnOnConsole(str.toString());
      justlog(INFO, str.toString());
  }

  /**
   * The console line is not filtered by logLevel; the file copy is subject to logFileLevel at
   * INFO.
   */
  public static void println(String str)
  {
    printlnOnConsole(str);
    justlog(INFO, str);
  }

  /**
   * The tee is used if one exists; otherwise System.out is used, except in SDK mode, where the
   * text is dropped.
   */
  public static void printlnOnConsole(String s)
  {
    if(logStream != null)
    {
      logStream.printlnPrimary (s);
    }
    else if(!OPatchEnv.isOPatchSDKMode())
    {
      System.out.println(s);
    }
  }

  public static void print(String str)
  {
    printOnConsole(str);
    justlog(INFO, str);
  }

  /**
   * Same routing as printlnOnConsole but without a line break, so several calls can build one
   * console line.
   */
  public static void printOnConsole(String s)
  {
    if(logStream != null)
    {
      logStream.printPrimary (s);
    }
    else if(!OPatchEnv.isOPatchSDKMode())
    {
      System.out.print(s);
    }
  }

  /**
   * Error-side routing: the tee's error target, else System.err, with output suppressed in SDK
   * mode.
   */
  public static void printlnOnError(String s)
  {
    if(logStream != null)
    {
      logStream.printlnError(s);
    }
    else if(!OPatchEnv.isOPatchSDKMode())
    {
      System.err.println(s);
    }
  }

  public static void printlnOnLog (String s)
  {
    printlnOnLog(INFO, s);
  }

  /**
   * The OUI path is taken only when the system property oracle.opatch.opatchprereq.calledFromOUI
   * is "true", ignoring case. On that path the OUI log is opened lazily, the text goes to the
   * prereq logger, and the console level is reset on every call.
   */
  public static void printlnOnLog(int level, String s)
  {
      boolean calledFromOUI = Boolean.getBoolean("oracle.opatch.opatchprereq.calledFromOUI");

      if (calledFromOUI)
      {
          if (OUILogStream == null)
          {
                   try 
                   {
                         // On failure OUILogStream stays null, so opening is tried again on the
                         // next call and file output to that stream is skipped meanwhile.
                         initOUICheckerLogFile(OPatchEnv.getOracleHome());
                   }
                   catch (IOException ioe)
                   {
                        OUILogStream = null;
                   }
                   catch (Exception ioe)
                   {
                        OUILogStream = null;
                   }
          }

          OipclPrereqLogger.logText(s);

          // Replaces any console level set earlier, such as one from setDebug, with FINEST in
          // debug mode or INFO otherwise.
          if (OPatchChecks.inDebugMode()) 
          {
              setLogLevel(FINEST);
          }
          else
          {
              setLogLevel(INFO);
          }
          
          // justlog filters by the log file level
          justlog(level,s);
      }
      else
      {
          justlog(level,s);
      }
  }

  /**
   * With the default console level INFO (800), which is above FINE (500), the text goes only to
   * the file at INFO. At FINE or lower it goes through log at FINE, reaching both console and
   * file.
   */
  public static void printlnOnLogAndVerbose(String s)
  {
    if (logLevel <= FINE)
    {
        log(FINE, s);
    }
    else
    {
        justlog(INFO, s);
    }
  }

  /**
   * Without an initialized session log, nothing is printed or logged.
   */
  public static void printlnInNonAPIMode(String s)
  {
      if(logStream != null)
      {
        println(s);
      }
  }

  /**
   * Runs only when the console level is FINEST; the buffer is not converted otherwise.
   */
  public static void debug(StringBuffer str)
  {
      if(isDebug())
      {
       log(FINEST, str.toString());
      }
  }

  /**
   * The returned "key:text" is the same string that was logged. SEVERE messages go to the error
   * stream, and OUI-67 keys set the exit code.
   */
  public static String error(String key)
  {
      return logres(SEVERE, key);
  }

  public static String error(String key, Object[] objs)
  {
      return logres(SEVERE, key, objs);
  }

  public static String error(String sRes, String key, Object[] objs)
  {
      return logres(SEVERE, sRes, key, objs);
  }

  public static String error(String sRes, String key)
  {
      return logres(SEVERE, sRes, key);
  }

  /**
   * The logged string is also kept in warningList for the summary that printWarningList prints.
   */
  public static String warn(String key)
  {
      String str = logres(WARNING, key);
      warningList.add(str);

      return str;
  }

  public static String warn(String key, Object[] objs)
  {
      String str = logres(WARNING, key, objs);
      warningList.add(str);

      return str;
  }

  public static String warn(String sRes, String key, Object[] objs)
  {
      String str = logres(WARNING, sRes, key, objs);
      warningList.add(str);

      return str;
  }

  public static String warn(String sRes, String key)
  {
      String str = logres(WARNING, sRes, key);
      warningList.add(str);

      return str;
  }

  /**
   * Shown on the console only while logLevel is INFO or lower; the composed text is discarded.
   */
  public static void info(String key)
  {
      logres(INFO, key);
  }

  public static void info(String key, Object[] objs)
  {
      logres(INFO, key, objs);
  }

  /**
   * Collects lines in memory, apart from the log file, until getSave reads them; nothing in this
   * class clears the buffer.
   */
  protected static void save(String s)
  {
      buff.append(s);
      buff.append("\n");
  }

  protected static String getSave()
  {
      return buff.toString();
  }

  /**
   * Builds "opatch" + session stamp + ".log"; if the stamp comes back empty, the name is
   * "opatch.log".
   */
  protected static String getLogFileName()
  {
      StringBuffer buff = new StringBuffer("opatch");
      buff.append(getFormatTimeStamp());
      buff.append(".log");
      return buff.toString();
  }

  /**
   * Returns an empty string when the patch storage directory is missing and cannot be created, so
   * callers must check for "".
   */
  protected static String getOutputFileNameForLsInvAllNodes(String oracleHomePath, String fileName)
  {
    String patchStorageLocation = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);

    String completePath = "";

    boolean dirVal = true;
    File file = new File(patchStorageLocation);
    if (!file.exists())
    {
       dirVal = file.mkdirs();
    }

    if (!dirVal)
    {
      return completePath;
    }

    StringBuffer buff = new StringBuffer(patchStorageLocation);
    buff.append(File.separator);
    buff.append(fileName);

    completePath = buff.toString();

    return completePath;
  }

  protected static String getOutputFileNameForLsInv(String oracleHomePath, String sessionType)
  {
    StringBuffer file = getOutputFileName(oracleHomePath, sessionType);
    file.append(".txt");

    return file.toString();
  }

  protected static String getOutputFileNameForLsInvXML(String oracleHomePath, String sessionType)
  {
    StringBuffer file = getOutputFileName(oracleHomePath, sessionType);
    file.append(".xml");

    return file.toString();
  }

  /**
   * Builds location + separator + sessionType + session stamp, with no extension; the two callers
   * add ".txt" or ".xml".
   */
  private static StringBuffer getOutputFileName(String oracleHomePath, String sessionType)
  {
      StringBuffer buff = new StringBuffer(OPatchEnv.getLsInvOutputFileLocation(oracleHomePath));

      String dir = buff.toString();
      File file = new File(dir);

      boolean ok = true;
      if (!file.exists())
      {
         ok = file.mkdirs();
      }

      buff.append(File.separator);
      buff.append(sessionType);

      buff.append(getFormatTimeStamp());

      return buff;
  }

  /**
   * The "default_log" fallback applies only if getSafeFormatTimeStamp throws; that method itself
   * returns "" on failure.
   */
  public static String getFormatTimeStamp()
  {
          String s = "";

          try
          {
                  s = getSafeFormatTimeStamp();
          }
          catch (Throwable t)
          {
                  s = "default_log";
          }

          return s;
  }

  /**
   * Reorders the Date.toString tokens (day, month, date, time, zone, year) into "year.month.date
   * time zone". Any failure, such as too few tokens, returns "".
   */
  protected static String getOUIInstallTime()
  {
    try
    {
      String fileName = getTimeString();

      // Week Month Date Time Zone Year <== toString format of Date
      StringTokenizer tokenizer = new StringTokenizer(fileName, " ");
      tokenizer.countTokens();

      // Day of week
      tokenizer.nextToken();
      // Month
      String month = tokenizer.nextToken();
      // Date
      String date  = tokenizer.nextToken();
      // Time
      String time  = tokenizer.nextToken();
      // Time Zone
      String zone  = tokenizer.nextToken();
      // Year
      String year  = tokenizer.nextToken();

      // Year . month . date Time Time Zone
      StringBuffer buff = new StringBuffer(year);
      buff.append(".");
      buff.append(month);
      buff.append(".");
      buff.append(date);
      buff.append(" ");
      buff.append(time);
      buff.append(" ");
      buff.append(zone);

      return buff.toString();
    }
    catch(Throwable t)
    {
      return "";
    }
  }

  /**
   * Formats the session date, not the current time, so every call yields the same stamp. The
   * pattern uses dashes instead of colons and ends with the AM/PM marker after a 24-hour hour.
   */
  private static String getSafeFormatTimeStamp()
  {
          try
          {
                  // dashes between words, good separators.
                  SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
                  return dateFormatter.format(date);
          }
          catch (Throwable t)
          {
                  return "";
          }
  }


  /**
   * True only when the console level is FINEST (300) or lower; the file level is ignored.
   */
  protected static boolean isDebug()
  {
    return getLogLevel() <= OLogger.FINEST;
  }

  /**
   * Only switches debug on, lowering both thresholds to FINEST; false leaves the levels unchanged.
   */
  protected static void setDebug(boolean debug)
  {
    if(debug)
    {
      setLogLevel(FINEST);
      setLogFileLevel(FINEST);
    }
  }

  protected static int getLogLevel()
  {
    return logLevel;
  }

  protected static void setLogLevel(int logLevel)
  {
    OLogger.logLevel = logLevel;
  }

  protected static int getLogFileLevel()
  {
    return logFileLevel;
  }

  protected static void setLogFileLevel(int logFileLevel)
  {
    OLogger.logFileLevel = logFileLevel;
  }

  /**
   * Writes the exception and then one line per frame, using message templates, to the file only at
   * INFO, so logFileLevel still applies. The final flush puts the trace on disk straight away.
   */
  public static void printStackTrace(Throwable t)
  {
      StackTraceElement[] stackTrace = t.getStackTrace();
      String msgStr = null;

      msgStr = getString("OUI-67032", new Object[] {t.toString()});
      justlog (INFO, msgStr);
      for (int i=0; i<stackTrace.length; i++)
      {
          msgStr = getString("OUI-67038", new Object[] {stackTrace[i].toString()});
          justlog (INFO, msgStr);
      }
     if (logStream != null)
      {
          logStream.flush();
      }

  }

  /**
   * Get a String representation of the OLogger.
   *
   */
  public String toString()
  {
    // Under the label logLevel, toString reports the file threshold, not the console one.
    int logLevel = getLogFileLevel();
    boolean debug = isDebug();
    String defLogFile = getLogFileName();
    String ct = getCurrentTimeString();
    String ft = getFormatTimeStamp();

    StringBuffer buff = new StringBuffer("[OLogger: ");

    buff.append(" debug= ");
    buff.append(debug);
    buff.append(", logLevel= ");
    buff.append(logLevel);

    buff.append(", logFileName= ");
    buff.append(defLogFile);

    buff.append(", current time= ");
    buff.append(ct);

    buff.append(", format time= ");
    buff.append(ft);

    buff.append("]");

    return buff.toString();
  }

  protected static int getWarningListLength()
  {
    return warningList.size();
  }

  /**
   * Creating an instance only serves to call toString, which prints the current static settings.
   */
  public static void main(String[] args)
  {
    System.out.println("OLogger::main()");

    OLogger olog = new OLogger();

    System.out.println(olog.toString());
  }
}
