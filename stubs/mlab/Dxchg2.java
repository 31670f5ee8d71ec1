package mlab;

/**
 *  Stand-in for the board's scan engine: it runs the moves at once, prints each, and leaves
 *  the DAC words dxchg_Y, dxchg_X, dxchg_Z in BRAM at each move's targets.
 */
public class Dxchg2
{
   /** moves: six ints a move (direction y, x, z, then target y, x, z); out[0] gets the number of moves run. */
   public static void ExecuteScan(int[] moves, int[] out, int[] program, int n)
   {
      int count = 0;
      for (int m = 0; m + 6 <= moves.length; m += 6, count++)
      {
         System.out.println("move " + moves[m] + " " + moves[m + 1] + " " + moves[m + 2]
               + " -> " + moves[m + 3] + " " + moves[m + 4] + " " + moves[m + 5]);
         Simple.bramWrite(Simple.bramID("dxchg_Y"), moves[m + 3]);
         Simple.bramWrite(Simple.bramID("dxchg_X"), moves[m + 4]);
         Simple.bramWrite(Simple.bramID("dxchg_Z"), moves[m + 5]);
      }
      out[0] = count;
   }
}
