/*
 * Adapts a FileTree's walk to a plain Java iterator: the walk's iterator is taken once, in the
 * constructor, and hasNext and next both delegate to it.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;

@SuppressWarnings("all")
public final class FileTreeIterator implements Iterator<File> {
   private final Iterator<File> files;

   public FileTreeIterator(FileTree tree) {
      this.files = tree.walk.iterator();
   }

   @Override
   public final boolean hasNext() {
      return this.files.hasNext();
   }

   @Override
   public final File next() {
      return this.files.next();
   }
}
