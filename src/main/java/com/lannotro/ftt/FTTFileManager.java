/*
 * Static helpers for the app's storage directory: choosing the directory, deleting files by a '*'
 * mask, and listing files by extension. setActivity must run first, because every operation gets
 * the application from the stored activity. GetFilesWithExtension caches its result in files, and
 * GetFileNameWithExtension then reads names from that cache by index.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FilenameFilter;

public class FTTFileManager
{
  /**
   * Holds the result of the last GetFilesWithExtension call.
   */
  private static String[] files = null;

  private static Activity activity = null;

  /**
   * An empty mask deletes every file, and a mask without '*' deletes only the exact name.
   * Otherwise the pieces between '*' must appear in order. For "save*.dat" and "save01.dat",
   * "save" is found at 0, the rest "01.dat" contains ".dat", so the file is deleted.
   */
  public static void DeleteFilesWithMask(String fileMask)
  {
    File directory = FTTFileManager.getStorageDirectory(activity.getApplication());

    if ( directory == null ) {
      return;
    }

    String[] fileNames = directory.list();

    if ( fileNames == null ) {
      return;
    }

    String[] splitPieces = null;
    if ( fileMask != null ) {
      // A limit of -1 keeps empty pieces, so a leading or trailing '*' still produces a piece.
      splitPieces = fileMask.split("\\*", -1);
    }

    for ( int fileNum = 0; fileNum < fileNames.length; ++fileNum )
    {
      boolean doDelete = fileMask.length() <= 0;
      if ( doDelete == false ) {
        if ( splitPieces.length == 1 ) {
          doDelete = fileMask.equals(fileNames[fileNum]);
        }
        else {
          String workingString = fileNames[fileNum];
          doDelete = true;
          for ( int index = 0; index < splitPieces.length; ++index )
          {
            int subStringStart = workingString.indexOf(splitPieces[index]);
            if ( subStringStart < 0 || (index == 0 && fileMask.charAt(0) == '*' && subStringStart != 0) ) {
              doDelete = false;
              break;
            }
            // Each later piece is searched only after the end of the previous match, so pieces
            // cannot overlap.
            workingString = workingString.substring(subStringStart + splitPieces[index].length());
          }
        }
      }

      if ( doDelete == true ) {
        new File(directory, fileNames[fileNum]).delete();
      }
    }
  }

  /**
   * Returns "" when nothing is cached or the index is past the end.
   */
  public static String GetFileNameWithExtension(String extension, int index)
  {
    String fileName = "";

    if ( files != null && files.length > index ) {
      fileName = files[index];
    }

    return fileName;
  }

  public static int GetFilesWithExtension(String extension)
  {
    int numFiles = 0;

    try
    {
      File directory = FTTFileManager.getStorageDirectory(activity.getApplication());

      if ( directory == null ) {
        return 0;
      }

      // Replaces the cache read by GetFileNameWithExtension.
      files = directory.list(new ExtensionFilter(extension));

      if ( files != null ) {
        numFiles = files.length;
      }
    }
    catch ( Exception e )
    {
      numFiles = 0;
    }

    return numFiles;
  }

  public static void setActivity(Activity act) {
    activity = act;
  }

  /**
   * Apps whose package name starts with one of three prefixes use the app-specific external
   * directory. They fall back to internal storage when that directory is null, as it is when
   * shared storage is unavailable. All other apps use internal storage.
   */
  public static File getStorageDirectory(Application application) {
    String packageName = application.getPackageName();

    File file;
    if ( packageName.startsWith("com.lannotro.smp") || packageName.startsWith("com.lannotro.dls3") || packageName.startsWith("com.lannotro.story") ) {
      file = application.getExternalFilesDir(null);
      if ( file == null ) {
        file = application.getFilesDir();
      }
    }
    else {
      file = application.getFilesDir();
    }

    return file;
  }

  public static class ExtensionFilter implements FilenameFilter
  {
    private String extension;

    public ExtensionFilter(String ext) {
      extension = ext;
    }

    @Override
    public boolean accept(File dir, String name) {
      // Plain case-sensitive suffix test: ".sav" accepts "slot1.sav" but not "slot1.SAV".
      return name.endsWith(extension);
    }
  }
}
