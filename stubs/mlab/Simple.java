package mlab;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 *  Stand-in for the controller board's runtime, so that Training runs on a PC: BRAM words
 *  live in memory, the exchange file is read from the folder named by the system property
 *  xchg.dir (default: the working directory), the rest prints what it is given.
 */
public class Simple
{
   static final Map<String,Integer> ids = new HashMap<>();
   static final Map<Integer,Integer> bram = new HashMap<>();

   /** Id of a named BRAM word; ids are handed out 0, 1, 2, ... as names are first asked for. */
   public static int bramID(String name)
   {
      return ids.computeIfAbsent(name, k -> ids.size());
   }

   public static int bramRead(int id)
   {
      return bram.getOrDefault(id, 0);
   }

   public static void bramWrite(int id, int value)
   {
      bram.put(id, value);
   }

   /** The exchange file as 32-bit big-endian ints. */
   public static int[] xchgGet(String name)
   {
      try
      {
         ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Path.of(System.getProperty("xchg.dir", "."), name)));
         int[] words = new int[b.remaining() / 4];
         b.asIntBuffer().get(words);
         return words;
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
   }

   public static void fcupBypass(int channel, boolean on)
   {
      System.out.println("fcupBypass " + channel + " " + on);
   }

   public static void DumpInt(int value)
   {
      System.out.println("DumpInt " + value);
   }

   public static void Sleep(int ms)
   {
      try
      {
         Thread.sleep(ms);
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
      }
   }
}
