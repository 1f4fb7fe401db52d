/*
 * Formats leveled log messages and sends them to Logcat, to a UTF-8 file opened for appending, or
 * to both, as chosen by the bits of outputFlags. Each public level method compares its Android
 * priority with logLevel and then dispatches. writeLog builds a timestamped line and writes it
 * while holding the lock. openLogFile and closeFileWriter manage the shared fileWriter, which is
 * closed after five write failures. As constructed and as reset by resetAndOpenFile, outputFlags
 * is 1, so output goes to Logcat and openLogFile succeeds without opening a file.
 */
package com.ralsadex.account.sdk.network;

import android.util.Log;

import com.ralsadex.account.sdk.Log2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录器。
 * @ingroup Utility
 */
public final class Logger
{
    /**
     * Bit mask of destinations: bit 1 sends to Logcat and bit 2 appends to the log file, and both
     * may be set.
     */
    protected int         outputFlags	= 1;
    /**
     * Lowest Android priority that is logged; with INFO, verbose and debug calls return 0 and
     * write nothing.
     */
    public int logLevel	= Log.INFO;
    /**
     * Guards fileWriter and errorCount across threads, and open, close and write all synchronize
     * on it.
     */
    private final Object   lock          = new Object();
    private String         logFilePath   = null;
    OutputStreamWriter fileWriter    = null;
    /**
     * Write failures since the file was last opened; at 5 the writer is closed and writeLog stops
     * trying.
     */
    int                errorCount    = 0;

    /**
     * 创建Logger。参数不被使用：日志级别固定为INFO，且不设置日志文件路径。
     */
    public Logger (String filePath, int logLevel)
    {
        this.logFilePath = null;
        this.logLevel	= Log.INFO;
    }

    // write log
    private int writeLog (int type, String tag, String msg)
    {
        int errorCode = -1;

        // Skips all formatting when the level is too low, the failure limit is reached or no file
        // is open, and reports those cases as success with 0.
        if ((type >= this.logLevel) && (this.errorCount < 5) && (this.fileWriter != null))
        {
            // Indexed directly by the Android priority constants, which start at VERBOSE = 2, so
            // slots 0 and 1 are blank; for example type 5 (WARN) gives "W".
            final String[] levelNames = new String[] {"", "", "V", "D", "I", "W", "E", "A"};

            // Produces a line such as "[MM-dd HH:mm:ss.SSS]\tW/Net(1234):msg" plus a newline,
            // where 1234 stands for this process id.
            SimpleDateFormat df = new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]");
            String timeString = df.format(new Date());
            StringBuilder sb = new StringBuilder();
            sb.append(timeString);
            sb.append("\t");
            sb.append(levelNames[type]);
            sb.append("/");
            sb.append(tag);
            sb.append("(");
            sb.append(android.os.Process.myPid ());
            sb.append("):");
            sb.append(msg);
            sb.append('\n');

            synchronized (lock)
            {
                // Checked again under the lock because another thread may have closed and cleared
                // the writer after the unsynchronized check above.
                if (fileWriter != null)
                {
                    try
                    {
                        fileWriter.write(sb.toString ());
                        fileWriter.flush();
                        // Each line is flushed as it is written, and the result stays -1 only when
                        // write or flush throws.
                        errorCode = 0;
                    }
                    catch (FileNotFoundException fnf)
                    {
                        errorCount++;
                    }
                    catch (IOException io)
                    {
                        errorCount++;
                    }
                    finally
                    {
                        // Runs after every attempt, so the fifth failure closes the writer at
                        // once.
                        if (errorCount>= 5)
                        {
                            closeFileWriter ();
                        }
                    }
                }
                else
                {
                    // Reached when the writer was closed between the two checks; the message is
                    // dropped and still reported as 0.
                    if (errorCount>= 5)
                    {
                        closeFileWriter ();
                    }
                    errorCode = 0;
                }
            }
        }
        else
        {
            errorCode = 0;
        }
        return errorCode;
    }

    private void closeFileWriter ()
    {
        // Closes only while file output is enabled and a path is set; otherwise any open writer is
        // left as it is.
        if (((this.outputFlags & 2) != 0) && (this.logFilePath != null) && (this.logFilePath.length() != 0))
        {
            synchronized (this.lock)
            {
                if (this.fileWriter != null)
                {
                    try
                    {
                        this.fileWriter.close();
                    }
                    catch (IOException e) {}
                    // Cleared even when close threw, so later writes find no writer and are
                    // skipped.
                    fileWriter = null;
                }
            }
        }
    }

    private boolean openLogFile()
    {
        boolean success = false;
        if (((this.outputFlags & 2) != 0) && (this.logFilePath != null) && (this.logFilePath.length() != 0))
        {
            synchronized (this.lock)
            {
                File filePtr = new File (this.logFilePath);
                try
                {
                    // Creates the file when it is missing; if creation returns false, success
                    // stays false and no writer is opened.
                    if ((filePtr.exists ()) || (filePtr.createNewFile ()))
                    {
                        // Append mode keeps the lines already in the file.
                        this.fileWriter = new OutputStreamWriter (new FileOutputStream (filePtr, true),
                                Charset.forName ("UTF-8"));
                        // Opening the file again resets the failure count, so writing resumes.
                        this.errorCount = 0;
                        success = true;
                    }
                }
                catch (IOException e)
                {
                	Log2.logException(e);
                }
            }
        }
        else
        {
            // With file output disabled there is nothing to open, and that counts as success.
            success = true;
        }
        return success;
    }

    /**
     * 输出LEV_VERBOSE级别的日志。
     */
    public final int verbose(String tag, String msg)
    {
        int ret = 0;
        // Each level method checks its priority first, so a call below logLevel returns 0 and
        // reaches neither destination.
        if (Log.VERBOSE >= this.logLevel)
        {
            if ((this.outputFlags & 1) != 0)
            {
                ret = android.util.Log.v (tag, msg);
            }
            if ((this.outputFlags & 2) != 0)
            {
                // When both bits are set, the file result replaces the Logcat result, so the
                // caller sees 0 or -1 from writeLog.
                ret = writeLog (Log.VERBOSE, tag, msg);
            }
        }
        return ret;
    }

    /**
     * 输出LEV_ERROR级别的日志。
     */
    public final int logThrowable(String tag, Throwable t)
    {
        // Checked before the stack trace is built, so the costly printStackTrace is skipped when
        // errors are filtered out.
        if (Log.ERROR < this.logLevel)
            {
            	return 0;
            }
        String msg;
        if (t == null)
        {
            // A null throwable logs an empty message instead of failing.
            msg = "";
        }
        else
        {
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            msg = writer.toString();
        }
        return error(tag, msg);
    }

    /**
     * 关闭当前日志文件，重置输出方式后重新打开。
     * @return 是否成功。
     */
    public final boolean resetAndOpenFile(int maxLogSize, String filePath)
    {
        // The old writer must be closed before the flags change, because closeFileWriter acts only
        // while bit 2 is set.
        closeFileWriter();
        // Both parameters are ignored; output becomes Logcat only, so the open that follows
        // returns true without touching a file.
        this.outputFlags = 1;
        return openLogFile();
    }

    public final int debug(String tag, String msg)
    {
        int ret = 0;
        if (Log.DEBUG >= this.logLevel)
        {
            if ((this.outputFlags & 1) != 0)
            {
                ret = android.util.Log.d (tag, msg);
            }
            if ((this.outputFlags & 2) != 0)
            {
                ret = writeLog (Log.DEBUG, tag, msg);
            }
        }
        return ret;
    }

    public final int warn(String tag, String msg)
    {
        int ret = 0;

        if (Log.WARN >= this.logLevel)
        {
            if ((this.outputFlags & 1) != 0)
            {
                ret = android.util.Log.w (tag, msg);
            }
            if ((this.outputFlags & 2) != 0)
            {
                ret = this.writeLog (Log.WARN, tag, msg);
            }
        }
        return ret;
    }

    public final int error(String tag, String msg)
    {
        int ret = 0;

        if (Log.ERROR >= this.logLevel)
        {
            if ((this.outputFlags & 1) != 0)
            {
                ret = android.util.Log.e (tag, msg);
            }
            if ((this.outputFlags & 2) != 0)
            {
                ret = writeLog (Log.ERROR, tag, msg);
            }
        }
        return ret;
    }
}
