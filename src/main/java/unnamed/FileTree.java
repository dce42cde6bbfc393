/*
 * Wraps Kotlin's bottom-up walk of a root folder so that Java code can iterate it, as
 * FileTreeIterator does.
 */
package unnamed;

import java.io.File;

import kotlin.io.FileTreeWalk;
import kotlin.io.FilesKt;

/** Every file and folder under a folder and the folder itself, each folder after its contents. */
@SuppressWarnings("all")
public final class FileTree {
   public final FileTreeWalk walk;

   public FileTree(File root) {
      this.walk = FilesKt.walkBottomUp(root);
   }
}
