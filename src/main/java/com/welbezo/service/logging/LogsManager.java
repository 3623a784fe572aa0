package com.welbezo.service.logging;

import android.widget.Toast;

import com.welbezo.rest.LogsApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.model.Logs;
import com.welbezo.rest.model.response.LogsResponse;
import com.welbezo.service.SyviBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements logic for logs manipulation and generation
 */
public class LogsManager {

  private final static String TAG = "LogsManager";

  private static LogsManager sInstance;

  private SyviBex mOnyxService;
  private LogsApiManager mLogsApiManager;
  private WelbeZoApiManager mWelbeZoApiManager;
  private ArrayList<Logs> logs;
  private LoggingOperations loggingOperations;
  /**
   * Sentinel returned by createLogFile when no file was written. Callers compare it with equals.
   */
  private final static String NO_LOG_FILE = "no_log_file";

  private LogsManager(SyviBex onyxService, WelbeZoApiManager welbeZoApiManager) {
    mOnyxService = onyxService;
    mWelbeZoApiManager = welbeZoApiManager;
    mLogsApiManager = mWelbeZoApiManager.getLogsApiManager();
    Log.i(LogConfig.SDK_FLOW_TAG, "Log Manager initialized", mOnyxService);
  }

  /**
   * The arguments are used only on the first call. Later calls return the existing instance
   * whatever is passed.
   */
  public static LogsManager getInstance(SyviBex onyxService, WelbeZoApiManager welbeZoApiManager) {
    if (sInstance == null) {
      sInstance = new LogsManager(onyxService, welbeZoApiManager);
      return sInstance;
    } else {
      return sInstance;
    }
  }

  /**
   * Create log file from the logcat output (SoftLogging) or from the stored logs and save it on Internal App Filesystem
   * @return The String path of the generated file
   */
  private String createLogFile() {
      // Fixed path in the app's files directory, so each call overwrites the previous file.
      String logfile = mOnyxService.getFilesDir() + "/logfile.txt";
      if (Log.debugFlag == LoggingStrategy.SOFT_LOGGING) {
          try {
              // -d dumps the current logcat buffer and exits, -v threadtime adds time and thread
              // ids, and -f writes the output to logfile. The dump is awaited before the file is
              // zipped.
              Runtime.getRuntime().exec("logcat -d -v threadtime -f " + logfile).waitFor();
              return logfile;
          } catch (Exception e) {
              e.printStackTrace();
          }
      } else {
          // Kept in a field because the upload success callback uses it to delete the stored
          // records.
          loggingOperations = new LoggingOperations(mOnyxService);
          try {
              // If the file cannot be opened, the exception is printed and NO_LOG_FILE is
              // returned.
              PrintWriter pw = new PrintWriter(new FileOutputStream(logfile));
              logs = loggingOperations.loadLogsFromDb();
              for (Logs logEntry : logs) {
                  pw.println(logEntry.toString());
              }
              pw.close();
              return logfile;
          } catch (FileNotFoundException e) {
              e.printStackTrace();
          }
      }
      return NO_LOG_FILE;
  }

  /**
   * Zip file
   * @param log_file The File that will be zipped
   * @return The zip file
   */
  private File zipLogFiles(File log_file) throws IOException {
      // A new temp file is created on every send in the default temp directory. sendLogs deletes
      // it once the upload has ended.
      File zipfile = File.createTempFile("logTemp", ".zip");

      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipfile));
      try {
          // The archive holds one entry named after the log file, logfile.txt.
          ZipEntry ze = new ZipEntry(log_file.getName());
              zos.putNextEntry(ze);
              copy(zos, log_file);
              zos.closeEntry();
          zos.finish();
      } finally {
          // Closed in finally so the file handle is released even if copying fails. The
          // IOException still reaches the caller.
          zos.close();
      }
      return zipfile;
  }

  /**
   * Copy the file contents to the OutputStream
   * @param os Object that will take the data
   * @param f File that will be copied to the OutputStream
   * @throws IOException When an I/O error occurs
   */
  private void copy(OutputStream os, File f) throws IOException {
      InputStream is = new FileInputStream(f);
      try {
          byte[] buffer = new byte[8096];
          int length;
          // read returns -1 only at end of stream. A zero-length read writes nothing and loops
          // again.
          while ((length = is.read(buffer)) >= 0) {
              os.write(buffer, 0, length);
          }
      } finally {
          is.close();
      }
  }

  /**
   * Send logs to mobile API
   * @param senderName The name of the sender
   */
  public void sendLogs(final String senderName) {
    try {
      // PRODUCTION and LOGCAT upload nothing. DEBUG builds and sends the file on a background
      // thread, while SOFT_LOGGING does it on the caller's thread.
      if (Log.debugFlag != LoggingStrategy.PRODUCTION) {
        if (Log.debugFlag == LoggingStrategy.DEBUG) {

            // A fresh single-thread executor is created for each call and shut down once its one
            // task is queued, so its thread ends after the task.
            ExecutorService loadLogExecutor = Executors.newSingleThreadExecutor();
            loadLogExecutor.execute(new Runnable() {

              @Override
              public void run() {

                try {
                  String logFile = createLogFile();

                  if(!logFile.equals(NO_LOG_FILE)){
                      String completedLogs = zipLogFiles(new File(logFile)).getAbsolutePath();

                      mWelbeZoApiManager.executeRequest(mLogsApiManager.sendLogs(completedLogs, senderName, new Callback<LogsResponse>() {
                    @Override
                    public void success(LogsResponse logsResponse, Response response) {
                      new File(completedLogs).delete();
                      // Stored records are deleted only when the server reports success. On a
                      // false result or a network failure they stay for a later send.
                      if(logsResponse.result){
                        Log.i(LogConfig.ANALYTICS_API_MANAGER, "Post logs success" ,mOnyxService);
                        Toast.makeText(mOnyxService, "Logs sent successfully!", Toast.LENGTH_LONG).show();
                          // Deletes every stored record, including any inserted after the file was
                          // written.
                          loggingOperations.deleteAllLogs();
                      }else{
                        Log.w(LogConfig.ANALYTICS_API_MANAGER, "Post logs failed" ,mOnyxService);
                      }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                      new File(completedLogs).delete();
                      Log.e(LogConfig.EXCEPTION_TAG, "Post logs failed", error);
                    }
                  }));
                  }else{
                    Log.e(LogConfig.ANALYTICS_API_MANAGER, "No log file generated", mOnyxService);
                  }
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            });
            loadLogExecutor.shutdown();
        } else if (Log.debugFlag != LoggingStrategy.LOGCAT) {
            if (Log.debugFlag == LoggingStrategy.SOFT_LOGGING) {

                try {
                    String logFile = createLogFile();

                    if(!logFile.equals(NO_LOG_FILE)) {
                        String completedLogs = zipLogFiles(new File(logFile)).getAbsolutePath();

                        mWelbeZoApiManager.executeRequest(mLogsApiManager.sendLogs(completedLogs, senderName, new Callback<LogsResponse>() {
                            @Override
                            public void success(LogsResponse logsResponse, Response response) {
                                new File(completedLogs).delete();
                                if (logsResponse.result) {
                                    Log.i(LogConfig.ANALYTICS_API_MANAGER, "Post logs success", mOnyxService);
                                    Toast.makeText(mOnyxService, "Logs sent successfully!", Toast.LENGTH_LONG).show();
                                    try {
                                        // Clears the device log buffer so the next dump does not
                                        // resend the same lines.
                                        Runtime.getRuntime().exec("logcat -c");
                                    } catch (IOException e) {
                                        Log.e(LogConfig.EXCEPTION_TAG, e.getMessage(), e);
                                    }
                                } else {
                                    Log.w(LogConfig.ANALYTICS_API_MANAGER, "Post logs failed", mOnyxService);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                new File(completedLogs).delete();
                                Log.e(LogConfig.EXCEPTION_TAG, "Post logs failed", error);
                            }
                        }));
                    }else{
                        Log.e(LogConfig.ANALYTICS_API_MANAGER, "No log file generated", mOnyxService);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
      }
    }catch(Exception e){
        // Catches setup failures on this thread only. Exceptions inside the DEBUG executor task
        // are handled there, and only IOException is caught.
        Log.e(LogConfig.EXCEPTION_TAG, e.getMessage(), e);
    }
  }

}
