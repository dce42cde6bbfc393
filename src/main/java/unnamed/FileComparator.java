/*
 * Sorts files by name alone, case-sensitively by character code, so "B.txt" comes before "a.txt";
 * files with the same name in different folders compare equal.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/** Orders files by name. */
@SuppressWarnings("all")
public final class FileComparator implements Comparator<File> {
   @Override
   public final int compare(File a, File b) {
      return a.getName().compareTo(b.getName());
   }
}
