/*
 * Builds java.nio.file exceptions through static factory methods, each returning a new instance
 * made from its string arguments, beside three empty methods. Every method carries @DoNotInline,
 * which tells code shrinkers to keep it as a separate call.
 */
package compat;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

/*
 * Static wrappers that construct java.nio.file exceptions.
 */
public final class FileExceptionApiHelper {
  @NonNull
  @DoNotInline
  public static NoSuchFileException newNoSuchFileException(@Nullable String file, @Nullable String other,
      @Nullable String reason) {
    // All three strings go straight to the constructor unchanged, and any of them may be null.
    return new NoSuchFileException(file, other, reason);
  }

  @NonNull
  @DoNotInline
  public static FileSystemLoopException newFileSystemLoopException(@Nullable String file) {
    return new FileSystemLoopException(file);
  }

  /**
   * Has no body and returns immediately, as do emptyHook and emptyMarker.
   */
  @DoNotInline
  public static void noOp() {
  }

  @NonNull
  @DoNotInline
  public static FileSystemException newFileSystemException(@Nullable String file) {
    return new FileSystemException(file);
  }

  @NonNull
  @DoNotInline
  public static FileSystemException newFileSystemException(@Nullable String file, @Nullable String other,
      @Nullable String reason) {
    // Same as the one-argument overload, but it also records the other path and the reason.
    return new FileSystemException(file, other, reason);
  }

  @DoNotInline
  public static void emptyHook() {
  }

  @DoNotInline
  public static void emptyMarker() {
  }
}
