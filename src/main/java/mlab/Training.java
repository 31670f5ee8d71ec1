/*
 * Runs a scan on the DAC channels. It reads the scan parameters and the start positions, sets the
 * step speed, and then handles one row per word received on the X channel. For each row it sweeps
 * Z between its extremes and then X and Y together between theirs, and sends each result word out
 * on the picture channel. Every move is six ints, packed with a program header and passed to
 * Dxchg2.ExecuteScan. At the end one move returns to the start, the saved speeds and the PID
 * register are written, done is sent on the Y channel, and the code waits for stop on the X
 * channel before closing all three channels.
 */
package mlab;

/**
 *  Skeniranje med skrajnimi legami DAC in vrnitev na zacetni polozaj
 */
public class Training
{
   public final static int pause=50;
   public final static int steps=64;
   //------------------------------------------------------ 


   static  int X_POINTS=50;// default 
   static  int Y_POINTS=50;// default     

   /**
    * Magnitude of every nonzero direction entry in a move; the sign gives the direction of travel.
    */
   final static int DAC_STEP=65536; //2^16
   /**
    * 1<<30 = 1073741824, half of 2^31; written to the PID register at the end when OneLine_ is 1.
    */
   final static int VAL_0_5=1<<30;

   
   static int USTEP_DLY = 400, USTEP_DLYBW = 800; 
   static int  Topography=0, OneLine=11, Phase=3, UAM=4, I=7;

   /**
    * The limits span the full signed 32-bit range, and 0x80000000 is Integer.MIN_VALUE; the sweeps
    * drive each axis to these two ends.
    */
   final static int DAC_MAX=0x7FFFFFFF, DAC_MIN=0x80000000;
   final static int DACZ_MAX=0x7FFFFFFF, DACZ_MIN=0x80000000;
   static int  M_DACX,M_DACY,M_DACZ,M_PID_ON,M_USTEP, M_ZUSTEP;  

   final static int PORT_COS_X=3;
   final static int PORT_COS_Y=4;
   final static int PORT_COS_Z=5;

   final static int PORT_X=0, PORT_Y=1, PORT_Z=2;
   final static int PORT_H=2; 
   public final static int CH_STOP=0;
   public final static int CH_DRAWDONE=1;
   public final static int CH_DATA_OUT=2;

   /**
    * Message values: done is sent on the Y channel at the end, stop is awaited on the X channel
    * before closing, and MakeSTOP arriving on the X channel ends the row loop early.
    */
   public final static int done=60;
   public final static int stop=100;
   public final static int MakeSTOP=1;

    public static void main(String[] args)
    {

        int xmax,xmin,ymin,ymax;
        int moj_ustep;
        
        // With 12 moves of 6 ints each, tpVals holds 72 values, and this count is also added into
        // tpT[3].
        int kanali=12; // st. premikov (po 6 vrednosti) v programu skeniranja
//_________________________________________________________________________________________________________________________        
        M_USTEP= Simple.bramID("m_ustep");
        M_ZUSTEP= Simple.bramID("m_Z_ustep");
        M_PID_ON= Simple.bramID("m_pid_on");
        M_DACX= Simple.bramID("dxchg_X");
        M_DACY= Simple.bramID("dxchg_Y");
   
 //---ustreazni parametri najprej------------------------------------------------------------------------
        int sp2[]  ; 
        sp2=Simple.xchgGet("algoritmparams.bin");
        int pri=4;
        // Parameters start at index 4 in this fixed order; the backward delay is shifted left by
        // 16 as it is read.
        int Y_POINTS_=sp2[pri++];
        int X_POINTS_=sp2[pri++];
        int NGF_=sp2[pri++]; 
        int OneLine_=sp2[pri++]; 
        int USTEP_DLY_=sp2[pri++];
        int USTEP_DLYBW_=   sp2[pri++] << 16 ;
        xmax= DAC_MAX;
        xmin= DAC_MIN;
        ymax= DAC_MAX;
        ymin= DAC_MIN;
        
 //-------------------------------------------------------------------------------------------------------   
        //---ZAPIS v JVIO-----------------------------------------------        
        JVIO msgX = new JVIO(PORT_X, 1, 1, 1, 1, 0);
        JVIO msgY = new JVIO(PORT_Y, 1, 1, 1, 1, 0);  
        JVIO msgslika = new JVIO(PORT_H, 1, Y_POINTS_, 1, 1, 0);  
        int tp[]=new int[1];
        tp[0]=0;
        msgX.Write(tp, 1, 1000);
        msgX.Invalidate();
        int tp2[]=new int[1];
        tp2[0]=0;
        msgY.Write( tp2, 1, 1000);
        msgY.Invalidate();
        
    //---------------------------------------------------------------           

        int xvrednost,yvrednost,zvrednost;
        int step;
        
        // Start positions come from the DAC exchange registers. Each move's direction sign is
        // chosen by comparing against them, and the final move returns to them.
        int startxval=     Simple.bramRead(M_DACX);
        int startyval=     Simple.bramRead(M_DACY);
        int startzval=0;
        xvrednost=startxval;
        yvrednost=startyval;
        zvrednost=startzval;

        // shranimo prejsnje hitrosti, da jih na koncu vrnemo
        int old_ustep=  Simple.bramRead(M_USTEP);
        int old_zustep= Simple.bramRead(M_ZUSTEP);

        USTEP_DLY = USTEP_DLY_;
        // Example: a delay of 400 gives 131072/400 = 327 by integer division, then 327<<14 =
        // 5357568; a delay of 0 throws ArithmeticException.
        moj_ustep = 0x00020000/USTEP_DLY ;
        moj_ustep= moj_ustep <<14;        
        step=DAC_STEP;
        
        Simple.bramWrite(M_USTEP,moj_ustep);//hitrost skeniranja x
        Simple.bramWrite(M_ZUSTEP,moj_ustep);
        
        //---program za skeniranje------------------------------------------
        int tpT[] = new int[29];
        // Scan header: tpT[2] holds the array length 29, entries not assigned stay 0, and the move
        // count is added into tpT[3].
        tpT[ 0] = 0xDDDD0001;
        tpT[ 1] = 3<<16 | 2;
        tpT[ 2] = tpT.length;
        tpT[ 3] = 0x800D0000 + kanali;
        tpT[ 4] = 27;
        tpT[ 5] = 0x40000031;
        tpT[ 6] = 0x80030000;
        tpT[13] = 0x00140000;
        tpT[14] = 0x20000000;
        tpT[15] = 0;
        tpT[16] = 0x10000008;
        tpT[19] = 0x800D0000;
        tpT[20] = 6;// dolzina programa
        tpT[21] = 4;
        tpT[22] = 3;
        tpT[23] = 5;
        tpT[24] = 1;
        tpT[25] = 0;
        tpT[26] = 2;
        tpT[27] = 1;
        tpT[28] = 2;

        //---program za vrnitev na zacetni polozaj--------------------------
        int tpT2[] = new int[29];
        // Return header, used with the single six-value move in tpKonec.
        tpT2[ 0] = 0xDDDD0001;
        tpT2[ 1] = 3<<16 | 1;
        tpT2[ 2] = tpT2.length;
        tpT2[ 3] = 0x00140000;
        tpT2[ 4] = 0x20000000;
        tpT2[ 5] = 0;
        tpT2[ 6] = 0x10000008;
        tpT2[ 7] = 27;
        tpT2[ 8] = 0x40000031;
        tpT2[ 9] = 0x80030000;
        tpT2[20] = 6;// dolzina programa
        tpT2[21] = 4;
        tpT2[22] = 3;
        tpT2[23] = 5;
        tpT2[24] = 1;
        tpT2[25] = 0;
        tpT2[26] = 2;
        tpT2[27] = 1;
        tpT2[28] = 2;

        int tpVals[]= new int[6*kanali];
        int tp3[]= new int[1];
        int n,k;

//**************************************+

      for(n=0; n<Y_POINTS_; n++)
      {   
         while( msgX.Read( tp,1,300,true)==0);
         if (tp[0]==MakeSTOP) break;

         // vsak premik: smer y, smer x, smer z, cilj y, cilj x, cilj z
         k=0;
         // A coordinate below its start gets -step. The first row begins at the start, so it gets
         // +step; later rows begin at DAC_MIN left by the previous row, so y and x get -step
         // unless the start is itself DAC_MIN.
         tpVals[k++] = yvrednost<startyval ? -step : step;
         tpVals[k++] = xvrednost<startxval ? -step : step;
         // startzval is 0, so the test is false and z gets +step; this first move brings z to 0 at
         // the current x and y.
         tpVals[k++] = 0<startzval ? -step : step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = 0;

         // z med skrajnima legama
         zvrednost=DACZ_MIN;
         tpVals[k++] = 0;
         tpVals[k++] = 0;
         tpVals[k++] = -step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         zvrednost=DACZ_MAX;
         tpVals[k++] = 0;
         tpVals[k++] = 0;
         tpVals[k++] = step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         zvrednost=DACZ_MIN;
         tpVals[k++] = 0;
         tpVals[k++] = 0;
         tpVals[k++] = -step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         zvrednost=DACZ_MAX;
         tpVals[k++] = 0;
         tpVals[k++] = 0;
         tpVals[k++] = step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         zvrednost=DACZ_MIN;
         tpVals[k++] = 0;
         tpVals[k++] = 0;
         tpVals[k++] = -step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         zvrednost=0;
         tpVals[k++] = 0;
         tpVals[k++] = 0;
         tpVals[k++] = step;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         // x in y med skrajnima legama
         yvrednost=DAC_MIN;
         xvrednost=DAC_MIN;
         tpVals[k++] = -step;
         tpVals[k++] = -step;
         tpVals[k++] = 0;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         yvrednost=DAC_MAX;
         xvrednost=DAC_MAX;
         tpVals[k++] = step;
         tpVals[k++] = step;
         tpVals[k++] = 0;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         yvrednost=DAC_MIN;
         xvrednost=DAC_MIN;
         tpVals[k++] = -step;
         tpVals[k++] = -step;
         tpVals[k++] = 0;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         yvrednost=DAC_MAX;
         xvrednost=DAC_MAX;
         tpVals[k++] = step;
         tpVals[k++] = step;
         tpVals[k++] = 0;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

         yvrednost=DAC_MIN;
         xvrednost=DAC_MIN;
         tpVals[k++] = -step;
         tpVals[k++] = -step;
         tpVals[k++] = 0;
         tpVals[k++] = yvrednost;
         tpVals[k++] = xvrednost;
         tpVals[k++] = zvrednost;

       // The scan writes one result word into tp3, which is then forwarded on the picture channel;
       // the write is retried until it returns nonzero.
       Dxchg2.ExecuteScan(tpVals,tp3,tpT,1);
       while( msgslika.Write( tp3,1,1000)==0);
       msgslika.Invalidate();
    }
    
    
    //*************************************************************  
     
       int tpKonec[]=new int[6];
       int tpDone[]=new int[1];
       k=0;
       // After a full row x and y sit at DAC_MIN, so +step moves them up to the start; with
       // startzval and zvrednost both 0 the z test also yields +step.
       tpKonec[k++]=step;
       tpKonec[k++]=step;
       tpKonec[k++]=startzval<zvrednost ? -step : step;
       tpKonec[k++]=startyval;
       tpKonec[k++]=startxval;
       tpKonec[k++]=startzval;
       Dxchg2.ExecuteScan(tpKonec,tpDone,tpT2,1);
       // Speeds are restored only after the return move, so the return runs at scan speed.
       Simple.bramWrite(M_USTEP,  old_ustep); 
       Simple.bramWrite(M_ZUSTEP, old_zustep); 
       Simple.fcupBypass(0,false);    
       // OneLine_ equal to 1 writes VAL_0_5 to the PID register; any other value writes
       // 0x80000000.
       if (OneLine_==1) Simple.bramWrite(M_PID_ON,VAL_0_5);
          else Simple.bramWrite(M_PID_ON,0x80000000);
      
       // done (60) is printed and then sent on the Y channel, retrying every 300 ms until it is
       // accepted.
       tp2[0]=done;  
     Simple.DumpInt(done);
     while(msgY.Write(tp2,1,300)==0);
     msgY.Invalidate();
      
   //---------------------------------------------------  
     Simple.Sleep(1000);
     //---------------------------------------------------

      int i=0;
      // Spins until the last word read on the X channel equals stop (100); tp keeps its last value
      // between reads, so a stale row request does not end the loop.
      while(tp[0]!=stop)
      {
            msgX.Read( tp,1,1000,false);  //da pocaka
            i++;
      }
         
        // The channels are closed only after stop has been received.
        msgY.Close();
        msgslika.Close();
        msgX.Close(); 
    }//********
   
}//.class
