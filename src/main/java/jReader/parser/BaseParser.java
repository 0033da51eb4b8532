/*
 * Renders PDF pages into ARGB_8888 bitmaps through the PDF class, sizing them from the display
 * dimensions and orientation held in BaseStaticClass. The level-based methods map a touch point
 * from screen coordinates to page units and scale it to the rendered size. They then fix the
 * output Size and hand off to the low-level getBitmapFromPDF overload, which allocates the bitmap
 * and calls renderPage. Every render passes its scale multiplied by 1000 and truncated, and reads
 * the shared isTransparent flag. Several methods rescale the caller's Size in place, and several
 * call freeMemory on the document before returning.
 */
package jReader.parser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.googlecode.apdfviewer.PDF;
import com.googlecode.apdfviewer.PDF.Size;

import jReader.bll.BaseStaticClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class BaseParser {
	
	/**
	 * Passed as the last renderPage argument by every render here; being static, a change affects
	 * all later calls.
	 */
	public static boolean isTransparent=false;

    public static String imageExtension=".png";

    // Renders the page at its own size; the result is not saved.
    public static int convertPdfToImage(String pathToSave,PDF pdf,Context mContext, int pageIndex, Size pageSize)
    {
        
        // With a factor of 1 the size stays unchanged and renderPage receives a zoom of 1000.
        double scaleFactor = 1;
        
        pageSize.height = (int) (pageSize.height * scaleFactor);
        pageSize.width  = (int) (pageSize.width * scaleFactor);
        
        Bitmap bitmap =null;
        try {

 			bitmap = Bitmap.createBitmap(pageSize.width, pageSize.height, Bitmap.Config.ARGB_8888);
        	
  			// Thread.interrupted also clears the flag, so a cancelled worker skips the render and
  			// returns 0.
  			if (Thread.interrupted()) {
  			    return 0;
  			}
  			
  			pdf.renderPage(bitmap, pageIndex,  (int)(1000*scaleFactor), 0, 0, 0, pageSize, isTransparent);

           } catch (OutOfMemoryError e) {
               // The partial bitmap is recycled and the document asked to free memory; 0 is
               // returned, the same value as on success.
               if (bitmap != null)
                   bitmap.recycle();

               Log.e("convertPdfToImage", "OutOfMemoryError");
               pdf.freeMemory();
               System.gc();
              
               return 0;
           }
           bitmap.recycle();
           System.gc();
           return 0;
    }

    public static int convertPdfToSmallImage(String pathToSave,PDF pdf,Context mContext, int pageIndex, Size pageSize)
    {
        
        double scaleFactor=1;
        float scaleLambda=0.8f;
        // The thumbnail takes a third of the display along the relevant side
        if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT)  
        {
        	// Example: in landscape with displayWidth 1280 and a 612x792 page, 0.8*1280/3 = 341.3
        	// and dividing by 612 gives about 0.558. The size becomes 341x441 and renderPage gets
        	// 557.
        	scaleFactor = (double) (scaleLambda*BaseStaticClass.displayWidth/3)/(pageSize.width);
        }
        else
        {
        	// In portrait the height drives the factor instead, so the thumbnail height is 0.8/3
        	// of the display height.
        	scaleFactor = (double) (scaleLambda*BaseStaticClass.displayHeight/3)/(pageSize.height);
        }
        
        // The caller's Size is overwritten with the thumbnail dimensions, which both the bitmap
        // and renderPage then use.
        pageSize.height = (int) (pageSize.height * scaleFactor);
        pageSize.width  = (int) (pageSize.width * scaleFactor);

        
        Bitmap bitmap=null;
        FileOutputStream out=null;
        
        try {

        	bitmap = Bitmap.createBitmap(pageSize.width, pageSize.height, Bitmap.Config.ARGB_8888);
         	
  			if (Thread.interrupted()) {
  			    return 0;
  			}
  			  			
  			pdf.renderPage(bitmap, pageIndex, (int)(1000*scaleFactor), 0, 0, 0, pageSize, isTransparent);

           } catch (OutOfMemoryError e) {
        	   if (bitmap != null)
                   bitmap.recycle();

               Log.e("convertPdfToSmallImage", "OutOfMemoryError");
               
               System.gc();
               pdf.freeMemory();
               return 0;
           }
  	        try {
  	        	File file = new File(pathToSave);
  	            out =new FileOutputStream(file);
  	            // PNG is lossless, so compress ignores the quality argument of 0 and writes the
  	            // full rendered image to pathToSave.
  	            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
  	            out.close();
  	                
  	        } catch (IOException e){
  	            // On a write failure the stream is closed if it was opened; the exception is
  	            // dropped and 0 is still returned.
  	            if(out!=null) {
  	            	try {
  	            		out.close();
  	            	} catch (IOException e1) {
  	            		// nothing more can be done here
  	            	}
  	            }
  	        }
           // Reached after any successful render whether or not the file was written, so the
           // bitmap is recycled and document memory freed in both cases.
           bitmap.recycle();
           System.gc();
           pdf.freeMemory();
           return 0;
    }
    
    public static  ImageView getImageViewPDF( String Path,Context mContext,int page,int mLevel,int oldLevel,boolean zoomViaRectangle,int x,int y)
    {
          
        ImageViewResources img=null;

        File f=new File(Path);
        // A new PDF is opened on each call and freed at the end; the scale comes from the size of
        // page 0, while the page argument selects what is rendered.
        PDF pdf =new PDF(f);
        
    	Size PageSize1 = new Size();
    	
		pdf.getPageSize(0, PageSize1);
		
		int pageWidth = PageSize1.width;
		int pageHeight = PageSize1.height;
		
		int displayWidth= BaseStaticClass.displayWidth;
		int displayHeight = BaseStaticClass.displayHeight;
        
       	img=new ImageViewResources(mContext);
       	
        double scaleFactor=1;
        float x1=0;              
        float y1=0;          
        // Converts a screen point at the previous zoom level into page units. Example: a page 600
        // wide, display 1200 and oldLevel 2 give 0.5/2 = 0.25, so x 300 becomes x1 75. y uses the
        // same width ratio.
        float rangeFactorOld=(((float)pageWidth)/displayWidth)/oldLevel;
        
        x1=x*rangeFactorOld;
        y1=y*rangeFactorOld;
      
        // Without a rectangle zoom, the point is divided by the new level instead; with mLevel 2
        // and the same numbers, x1 = 300*600/2400 = 75.
        if(!zoomViaRectangle)
        {
        	x1 =((float)x*pageWidth)/(displayWidth*mLevel);
	        y1 =((float)y*pageWidth)/(displayWidth*mLevel);
        }
        
        // Fits the page to the display width; pageWidth and pageHeight then hold the fitted size
        // that the level-1 layout uses.
        scaleFactor = ((float) displayWidth)/pageWidth;
        pageWidth  = (int) (pageWidth * scaleFactor);
        pageHeight = (int) (pageHeight * scaleFactor);
        float scaleLambda=0.5f;
        if(mLevel==1)
        {
        	 x1=0;
             y1=0;
             
             scaleFactor=scaleFactor*scaleLambda;
             // Half the fit-width factor is used, but never below 0.4. A page 2000 wide on a 1200
             // display gives 0.6*0.5 = 0.3, which is raised to 0.4, so the bitmap is 800 wide.
             if(scaleFactor<0.4)  scaleFactor=0.4f;
             PageSize1.height=(int) (PageSize1.height*(scaleFactor));
             PageSize1.width=(int) (PageSize1.width*(scaleFactor));
        }
        else
        {
        	// With a page 600 wide, display 1200 and mLevel 2, the factor is 2*2*0.5 = 2. So x1 75
        	// becomes a 150-pixel offset, renderPage gets 2000, and the bitmap is half the display
        	// in each dimension.
        	scaleFactor=scaleFactor*mLevel*scaleLambda;
		
            x1=(float) (x1*scaleFactor);
            y1=(float) (y1*scaleFactor);
            
            PageSize1.height = (int) (displayHeight*scaleLambda);
        	PageSize1.width= (int) (displayWidth*scaleLambda);
        }
       
        Bitmap bitmap=BaseParser.getBitmapFromPDF(pdf, page, scaleFactor, (int)x1, (int)y1,PageSize1);
        
        img.setImageBitmap(bitmap);
        // Storing the bitmap as the tag lets code that holds only the view get the bitmap back.
        img.setTag(bitmap);
        
        if(mLevel==1)
        {
            // At level 1 the view takes the fit-width page size, while the bitmap was rendered at
            // half of it, or at the 0.4 floor.
            LayoutParams lp = new RelativeLayout.LayoutParams(pageWidth, pageHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            img.setLayoutParams(lp);
        }
        else
        {
        	// Other levels lay the view out over the whole display.
        	LayoutParams lp = new RelativeLayout.LayoutParams(BaseStaticClass.displayWidth, BaseStaticClass.displayHeight);
            
  		    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            img.setLayoutParams(lp);
        }
        
        pdf.freeMemory();
        return img;
    }

    /**
     * Follows the same mapping as getImageViewPDF, but uses the requested page's size and
     * scaleLambda 1, and reports the bitmap size back through opt.
     */
    public static  Bitmap getSmallBitmapFromPDF(Context mContext, PDF pdf,int page,int mLevel,int oldLevel,boolean zoomViaRectangle,int x,int y,BitmapFactory.Options opt)
    {
       	Size PageSize1 = new Size();
    	
		pdf.getPageSize(page, PageSize1);
		
		int pageWidth = PageSize1.width;
		int pageHeight = PageSize1.height;
		
		int displayWidth= BaseStaticClass.displayWidth;
		int displayHeight = BaseStaticClass.displayHeight;
       	
        double scaleFactor=1;
        float x1=0;              
        float y1=0;          
        float rangeFactorOld=(((float)pageWidth)/displayWidth)/oldLevel;
        
        x1=x*rangeFactorOld;
        y1=y*rangeFactorOld;
      
        if(!zoomViaRectangle)
        {
        	x1 =((float)x*pageWidth)/(displayWidth*mLevel);
	        y1 =((float)y*pageWidth)/(displayWidth*mLevel);
        }
        	
        scaleFactor = ((float) displayWidth)/pageWidth;
        
        pageWidth  = (int) (pageWidth * scaleFactor);
        pageHeight = (int) (pageHeight * scaleFactor);
        float scaleLambda=1f;
        	 if(mLevel==1)
	         {
	        	 x1=0;
	             y1=0;
	             // At level 1 the page is fitted to the display height in landscape and to the
	             // width in portrait, replacing the fit-width factor computed above.
	             if(BaseStaticClass.displayOrientation!=Configuration.ORIENTATION_PORTRAIT)  
	             {
	            	scaleFactor = (scaleLambda*displayHeight)/(PageSize1.height);
	             }
	             else
	             {
	            	 scaleFactor = (scaleLambda*displayWidth)/(PageSize1.width);
	             }
	             
	             PageSize1.height=(int) (PageSize1.height*(scaleFactor));
	             PageSize1.width=(int) (PageSize1.width*(scaleFactor));
	         }
	         else
	        {
	                scaleFactor=scaleFactor*mLevel*scaleLambda;
	
	                x1=(float) (x1*scaleFactor);
	                y1=(float) (y1*scaleFactor);
	                PageSize1.height = (int) (displayHeight*scaleLambda);
	            	PageSize1.width= (int) (displayWidth*scaleLambda);
	        }
        
       	Bitmap bitmap=BaseParser.getBitmapFromPDF(pdf, page, scaleFactor, (int)x1, (int)y1,PageSize1);
        
       	// The chosen size is written to opt even when rendering failed and null is returned.
       	opt.outHeight=PageSize1.height;
       	opt.outWidth=PageSize1.width;
         
        pdf.freeMemory();
     return bitmap; 
    }

   
    /**
     * Scales the caller's Size by zoomScale in place, then renders from the page origin at that
     * zoom; for example, 612x792 at 1.5 becomes 918x1188 with a zoom of 1500.
     */
    public static  Bitmap getPageBitmap(PDF pdf,Size PageSize,int pageIndex, float zoomScale)
    {
    	PageSize.height=(int) (PageSize.height*(zoomScale));
		PageSize.width=(int) (PageSize.width*(zoomScale));
    	return convertPdfToBitmap(pdf, pageIndex, PageSize, zoomScale);
    }
    
    public static  Bitmap convertPdfToBitmap(PDF pdf, int pageIndex,Size pageSize, double zoomScale)
    {
        return convertPdfToBitmap(pdf, pageIndex, 0,0,pageSize, zoomScale);
    }

    public static  Bitmap convertPdfToBitmap(PDF pdf, int pageIndex,int x, int y, Size pageSize, double zoomScale)
    {
        Bitmap bitmap=null;
        
            try {
	        	bitmap = Bitmap.createBitmap(pageSize.width, pageSize.height, Bitmap.Config.ARGB_8888);
	        	
	  			if (Thread.interrupted()) {
	  				bitmap=null;
	  				// Returns null on interruption, the same result as an out-of-memory failure,
	  				// so callers cannot tell the two apart.
	  				return null;
	  			}
	  			
	  			pdf.renderPage(bitmap, pageIndex, (int)(1000*zoomScale), x, y, 0, pageSize, isTransparent);
	  		
	           } catch (OutOfMemoryError e) {
	               if (bitmap != null)
	                   bitmap.recycle();
	
	               Log.e("convertPdfToBitmap", "OutOfMemoryError");
	              
	               pdf.freeMemory();
	               System.gc();
	                bitmap=null;
				return null;
	           }
            
            return bitmap;
    }
    
    /**
     * Uses the same coordinate mapping as getImageViewPDF, but takes the page width from the
     * caller's Size and rewrites that Size with the output dimensions. Level 1 fits to the display
     * width with no reduction, and other levels use 0.8 of the display.
     */
    public static  Bitmap getBitmapFromPDF(PDF doc,Size PageSize1,int page,int mLevel,int oldLevel,boolean zoomViaRectangle,int x,int y)
    {
        Date date= new Date();
        long d=date.getTime();

        // The later timing logs print d minus the current time, so they show elapsed milliseconds
        // as negative numbers.
        Log.i("Start -","d:"+d);
        
        int pageWidth=PageSize1.width;

	    int displayWidth= BaseStaticClass.displayWidth;
		int displayHeight = BaseStaticClass.displayHeight;
       	
        double scaleFactor=1;
        float x1=0;              
        float y1=0;          
        float rangeFactorOld=(((float)pageWidth)/displayWidth)/oldLevel;
        
        x1=x*rangeFactorOld;
        y1=y*rangeFactorOld;
      
        if(!zoomViaRectangle)
        {
        	x1 =((float)x*pageWidth)/(displayWidth*mLevel);
	        y1 =((float)y*pageWidth)/(displayWidth*mLevel);
        }
        	
        scaleFactor = ((float) displayWidth)/ pageWidth;
      
        float scaleLambda=0.8f;
            
        if(mLevel==1)
        {
        	 x1=0;
             y1=0;
             
             PageSize1.height=(int) (PageSize1.height*(scaleFactor));
             PageSize1.width=(int) (PageSize1.width*(scaleFactor));
        }
        else
        {
        	scaleFactor=scaleFactor*mLevel*scaleLambda;
		
            x1=(float) (x1*scaleFactor);
            y1=(float) (y1*scaleFactor);
            
            PageSize1.height = (int) (displayHeight*scaleLambda);
        	PageSize1.width= (int) (displayWidth*scaleLambda);
        }
        
        Bitmap bitmap=null;
        
       Log.v("Bitmap options:"," scaleFactor:"+scaleFactor+" scaleFactorOld:"+rangeFactorOld+" pageSize.height:"+PageSize1.height+" pageSize.width:"+PageSize1.width+" x:"+x+" y:"+y+" scaleX:"+x1+" scaleY:"+y1);
        	        
       Log.i("Start -befor parse","d:"+(d-(new Date()).getTime())); 
        
       	// The argument types select the overload that takes the page index second, which allocates
       	// the bitmap and renders.
       	bitmap =BaseParser.getBitmapFromPDF(doc, page, scaleFactor, (int)x1, (int)y1,PageSize1);
       	
       	Log.i("End - render ","d:"+(d-(new Date()).getTime())); 
       
	     // Document memory is freed after the render whether it succeeded or returned null.
	     doc.freeMemory();
	     
	     Log.i("End -","d:"+(d-(new Date()).getTime())); 
    	return bitmap;
    }

    /**
     * Lowest-level render: allocates a bitmap of pageSize and draws the page at scaleFactor from
     * offset x, y. A returned bitmap is not recycled here, so the caller owns it.
     */
    public static Bitmap getBitmapFromPDF(PDF doc,int pageIndex, double scaleFactor, int x, int y, Size pageSize)
    {
    	Bitmap bitmap =null;
    	
         try {
	        	bitmap = Bitmap.createBitmap(pageSize.width, pageSize.height, Bitmap.Config.ARGB_8888);
	        	
	  			if (Thread.interrupted()) {
	  				bitmap=null;
	  				return null;
	  			}
	  						
	  			doc.renderPage(bitmap, pageIndex,  (int)(1000*scaleFactor), x, y, 0, pageSize, isTransparent);
	  			
	           } catch (OutOfMemoryError e) {
	               if (bitmap != null)
	            	   bitmap.recycle();
	               Log.e("convertPdfToImage", "OutOfMemoryError");
	               doc.freeMemory();
	               System.gc();
	               // After cleanup, control falls through to return null.
	               bitmap=null;
	             }
    	return bitmap;
    }
    
}
