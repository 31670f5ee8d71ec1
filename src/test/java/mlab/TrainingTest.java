package mlab;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainingTest
{
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   ByteArrayInputStream pc;

   /** Runs Training.main on a params file of the given rows and OneLine, with the PC's words on standard input. */
   String run(int rows, int oneLine, String words) throws IOException
   {
      ByteBuffer params = ByteBuffer.allocate(40);
      params.putInt(16, rows).putInt(20, 50).putInt(28, oneLine).putInt(32, 400).putInt(36, 800);
      Files.write(dir.getRoot().toPath().resolve("algoritmparams.bin"), params.array());
      System.setProperty("xchg.dir", dir.getRoot().getPath());
      InputStream in = System.in;
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      pc = new ByteArrayInputStream(words.getBytes());
      System.setIn(pc);
      System.setOut(new PrintStream(printed, true));
      try
      {
         Training.main(new String[0]);
      }
      finally
      {
         System.setIn(in);
         System.setOut(out);
      }
      return printed.toString();
   }

   static long lines(String printed, String start)
   {
      return Arrays.stream(printed.split("\n")).filter(l -> l.startsWith(start)).count();
   }

   @Test(timeout = 10000)
   public void scansOneRowPerWordAndEndsOnStop() throws IOException
   {
      String printed = run(2, 0, "0 0 100");
      assertEquals(2, lines(printed, "port 2: 12"));
      assertEquals(2, lines(printed, "port 2:"));
      assertEquals(0, pc.available());
   }
}
