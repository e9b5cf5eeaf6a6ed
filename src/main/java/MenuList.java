/*
 * Draws and drives a scrolling menu under a title bar, and can switch to showing word-wrapped text
 * pages read from resources. All state is static, so every instance shares one menu. setItems or
 * loadText fills the content, handleKey turns key indices (numbered as in InputCanvas.mapKey) into
 * cursor or scroll moves and returns an action code, and paint redraws only what changed, guided
 * by dirty, drawnCursor, topItemTemp and oldYOffset. invalidate, setTextMode and setCurrentPage
 * force the next paint to redraw.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuList {
  private static final Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
  private static final Font mediumFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
  private static int w,h;
  private static String[] labels;
  /**
   * Display order: order[p] is the label index shown at row p and returned on select.
   */
  private static int[] order;
  /**
   * Indexed by label index, not row; after setItems or handleKey only the entry under the cursor
   * is true.
   */
  private static boolean[] selected;
  /**
   * cursor is a row position into order; drawnCursor is the row the labels were last drawn for,
   * with -1 forcing a label redraw.
   */
  private static int cursor,drawnCursor;
  /**
   * topItem is the first visible row; topItemTemp is its value at the last list paint, used to
   * detect scrolling.
   */
  private static int topItem=0,topItemTemp=0;
  private static String title;
  private static int titleColor=(0x000000);
  private static int backColor=(0xFFFFFF);
  private static int text1Color=(0xFFFFFF);
  private static int text2Color=(0xFFFFFF);
  private static int text3Color=(0x000000);
  private static int borderColor=(0xFFFFFF);
  private static int scrollBorderColor=(0xFFFFFF);
  private static int scrollColor=(0x000000);
  static boolean dirty=false;

  static boolean textMode=false;
  /**
   * yOffset is the first visible text line; oldYOffset holds the value last drawn, with -1 forcing
   * a redraw.
   */
  private static int yOffset=0,oldYOffset=0;
  private static int[] pageLength;
  private static int textHeight=0;
  private static TextPage[] pages;
  private static int textIndex=0;
  /**
   * Recomputed by each paint, so handleKey uses the value from the most recent paint.
   */
  private static int listPageLength=10;




   /**
    * Writes the shared static width and height, so a newer instance changes the layout for all; up
    * to four text pages fit.
    */
   MenuList(int width, int height) {
   		w=width;
		h=height;

		garbage=new int[16];
		garbageindex=0;

		pageLength = new int[4];
		pages = new TextPage[4];
    }



    void setColors(int c1,int c2,int c3,int c4,int c5,int c6){
      titleColor=c1;
      backColor=c2;
      text2Color=c3;
      text1Color=c4;
      text3Color=c5;
      borderColor=c6;
    }



    /**
     * o must be nonempty and hold valid indices into l, because row 0's label is flagged at once.
     */
    void setItems(String title, String l[],int o[]){

		labels = null;
		selected = null;
		order = null;
		this.title = null;

		System.gc();

		labels=l;
	  	selected=new boolean[labels.length];

		clearFlags(selected);

		cursor=0;
		topItem=0;
		order=o;
		this.title=title;
		selected[order[cursor]]=true;
		dirty=true;
    }



    /**
     * Inside this method the bare name cursor is the Image parameter, an optional row marker with
     * a ">" fallback when null, while this.cursor is the static selection row.
     */
    void paint(Graphics g,Image cursor) {

	  	int titleHeight, itemCount, scrollPos;
	  	int screenY;
		int lineH=smallFont.getHeight();

		g.setFont(smallFont);

      	titleHeight=lineH+10;
      	screenY=titleHeight+5;

      	if(textMode){
      		// Example with a font height of 12: titleHeight 22, screenY 27, so on a height of 207
      		// text mode fits (207-27)/12 = 15 lines and list mode, with 2 pixels between rows,
      		// 180/14 = 12 rows.
      		listPageLength=(h-screenY)/smallFont.getHeight();
      	}else{
      		listPageLength=(h-screenY)/(smallFont.getHeight()+2);
      	}

		// A full redraw of the title and background. drawnCursor -1 forces the labels below to be
		// redrawn.
		if(dirty){

	        g.setColor(this.backColor);
			g.fillRect(0,0,w,titleHeight);

			g.setColor(0x000000);
			g.drawRect(-1,0,w+1,titleHeight-1);

			g.setColor(this.borderColor);
			g.drawLine(0,titleHeight,w-1,titleHeight);

			  // dark outline behind the title text
			  g.setColor(0x000000);
	          g.drawString(title,4,3, Graphics.TOP | Graphics.LEFT);
    	      g.drawString(title,6,3, Graphics.TOP | Graphics.LEFT);
        	  g.drawString(title,4,5, Graphics.TOP | Graphics.LEFT);
	          g.drawString(title,6,5, Graphics.TOP | Graphics.LEFT);
	          g.setColor(this.titleColor);
	          g.drawString(title,5,4, Graphics.TOP | Graphics.LEFT);

	        g.setColor(this.text3Color);
			g.fillRect(0,titleHeight+1,w,h-titleHeight+1);

			drawnCursor=-1;
         	dirty=false;
      	}

      	if(!textMode){

	      	g.setColor(this.text3Color);

	      	// After a scroll the whole list area is cleared; otherwise only the 20-pixel marker
	      	// column, so the old marker vanishes while unchanged labels stay.
	      	if (topItemTemp!=topItem){
	      		g.fillRect(0,titleHeight+2,w,h-(titleHeight+2));
	      	}else{
	      		g.fillRect(0,titleHeight+2,20,h-(titleHeight+2));
	      	}

			topItemTemp=topItem;

      		for (int  p=topItem;p<order.length;p++){

	        	g.setColor(this.text1Color);

				if(selected[order[p]]){

	          		g.setColor(this.text2Color);

	          		if(cursor!=null){
	          			// The marker is right-aligned to x 19 and centred vertically on the row.
	          			g.drawImage(cursor,19-cursor.getWidth(),screenY+((p-topItem)*(lineH+2)-(cursor.getHeight()-lineH)/2),Graphics.TOP|Graphics.LEFT);
	          		}else{
	          			g.drawString(">",10,screenY+(p-topItem)*(lineH+2),Graphics.TOP | Graphics.LEFT);
	          		}
	  			}

				// Labels are drawn only when the cursor moved since the last paint or a full
				// redraw set drawnCursor to -1.
				if (drawnCursor!=this.cursor){
         	   		g.drawString(labels[order[p]],20,screenY+((p-topItem)*(lineH+2)),Graphics.TOP | Graphics.LEFT);
				}
      		}

      		drawnCursor=this.cursor;
      		itemCount=order.length;
      		scrollPos=this.topItem;

      	}else{
			// Text is redrawn only when yOffset changed since the last paint or oldYOffset was set
			// to -1.
			if(oldYOffset!=yOffset){
			    g.setColor(this.text3Color);
		        g.fillRect(0,titleHeight+1,w,h-titleHeight+1);

          		for (int p = yOffset; p < pageLength[textIndex]; p++) {

          			g.setColor(0xFFFFFF);
					g.drawString(pages[textIndex].getLine(p), 2, screenY + (p-yOffset) * lineH, Graphics.TOP | Graphics.LEFT);

          		}
			}

			oldYOffset=yOffset;
			itemCount=pageLength[textIndex];
			scrollPos=yOffset;

      	}


		// The bar appears only when there are more lines than fit, so itemCount-listPageLength below is
		// never zero.
		if ((listPageLength<itemCount)) {

      		int scrollX=w-8;
      		int scrollWidth=3;
      		int scrollBorderW=2;
      		int offset=1;

      		int scrollStartY=screenY-scrollBorderW;
      		int scrollLength=0;           // entire length of bar
      		int scrollY;                  // position of thumb

			int thumbLength=0;


      		if(textMode){
      			scrollLength=lineH*(listPageLength);

      		}else{
      			scrollLength=(lineH+2)*(listPageLength);
      		}

      		// Example: 20 items, 12 visible rows of 14 pixels give scrollLength 168 and thumb
      		// 168*12/20 = 100; at topItem 8, scrollY is 68*8/8 = 68, so the thumb ends at the
      		// bar's end.
      		thumbLength=scrollLength*listPageLength/itemCount;
        	scrollY=((scrollLength-thumbLength)*scrollPos)/(itemCount-listPageLength);    			// recalculate position of thumb


        	g.setColor(this.scrollColor);
			g.fillRect(scrollX-scrollBorderW,scrollStartY-scrollBorderW,8,scrollLength+scrollBorderW*2);           // colored background
	        g.setColor(this.scrollBorderColor);
			g.drawRect(scrollX-offset,scrollStartY-offset,6,scrollLength+offset*2);      // border
			g.fillRect(scrollX+offset,scrollStartY+scrollY+offset,scrollWidth,thumbLength-offset);

		}
	}

	/**
	 * Returns 97 up, 98 down, 95 left, 96 right, 99 back, the label index on select, and -1 for
	 * other keys; case values are key indices, so 3, 9, 5, 7 and 6 are the 2, 8, 4, 6 and 5 keys.
	 */
	int handleKey(int k) {
      	int action=-1;

      	switch(k) {

        	case 3:case 16:	// up

      		if(!textMode){
            	action=97;
              	cursor--;
              	// Moving up from the first row wraps to the last and shows the last page, clamped
              	// at 0 for short lists.
              	if(cursor<0){
              		cursor=order.length-1;
              		topItem=order.length-listPageLength;
	                if(topItem<0)topItem=0;
  		      	}

	          	if(topItem>0)
        	   		if(cursor<topItem) topItem--;

			}else{
				action=97;

	        	if (yOffset>0)yOffset--;
			}

		    break;

        case 9:case 17:	// down

      		if(!textMode){
      			action=98;
              	cursor++;
              	if(cursor>order.length-1){
        			cursor=0;
        			topItem=0;
              	}

	          	// Down scrolls one row once the cursor passes the first page, until the last page
	          	// is reached.
	          	if(topItem<order.length-listPageLength)
    	        	if(cursor>listPageLength-1)topItem++;

          	}else{
          		action=98;

          		// Text scrolls down until its last line sits on the bottom row.
          		if (yOffset<pageLength[textIndex]-listPageLength)yOffset++;
      		}

		    break;
		case 5:case 14:	// left
			action=95;
		break;
		case 7:case 15:	// right
			action=96;
		break;

     	case 6:case 13:case 19:	// fire / select
     		if(!textMode){
      	  		action=order[cursor];
     	 	}else{
     	 		action=order[cursor];
     	 	}
   	  	break;
     	case 18:	// back
     		action=99;
     	break;
      	}
      	// Runs for every key, so the flag follows the cursor even in text mode.
      	clearFlags(selected);
      	selected[order[cursor]]=true;

        return action;
    }




    /**
     * Fills page slot index (0 to 3) with lines no wider than w-15 pixels, e.g. 161 for a width of
     * 176; lines keep their trailing newline or space. Resetting yOffset and setting oldYOffset to
     * -1 makes the page draw fresh.
     */
    void loadText(String pathString, int index) {

		Font f = smallFont;
        textHeight=f.getHeight();

	    String line ="";
	    int x=0,y=0;

	    String text = readText(pathString);

		String lookAhead="";

		if (text.charAt(0)=='\n') {
			text=text.substring(1,text.length());
		}

	    	pageLength[index]=0;

	    	yOffset=0;
	    	pages[index]=null;

    	    System.gc();

    	    pages[index]=new TextPage();

			// split the text into lines that fit the screen width
			outer:
			for(;x<text.length();x++){
      	    	line=line+text.charAt(x);
      	    	if ((text.charAt(x))=='\n'){
      	    		pages[index].addLine(line);
        		    pageLength[index]++;
	      	    	line="";
        		}else{
         	   		// At a space the next word is measured together with the line; if both exceed
         	   		// the width, the line is emitted now, ending in the space, and the word begins
         	   		// the next line.
         	   		if ((text.charAt(x))==' ') {
           		 		y=x+1;
           	    		lookAhead=line;
           	    		while (y<text.length()) {
           		    		lookAhead=lookAhead+text.charAt(y);
           			    	if((text.charAt(y)==' ')||(text.charAt(y)=='\n'))continue outer;
          			    	if(f.stringWidth(lookAhead)>w-15){
          			    		pages[index].addLine(line);
						    	pageLength[index]++;
                       		 	line="";
              			  		continue outer;
           			    	}
            				y++;
        	    		}
        	    	}else{
            	    	// A word too long for one line is broken: all but its last character is
            	    	// emitted and that character starts the next line.
            	    	if (f.stringWidth(line)>w-15){
          		      		pages[index].addLine(line.substring(0,line.length()-1));
					    	pageLength[index]++;
       		  				line=line.substring(line.length()-1);
                     	}
        	    	}

                  }
               }
				// The remainder is always added, so a page has at least one line, possibly empty.
				pages[index].addLine(line);
			  	pageLength[index]++;

            oldYOffset=-1;
            text=null;
    	    System.gc();
    }




    /**
     * Resource format: one byte giving a string count, then that many strings read by readUTF and
     * joined. Any exception yields text beginning "ERR:", which then shows as page content.
     */
    private String readText(String path) {
	    InputStream is=null;
	    DataInputStream dis;

	    String text="";

	    try {
			is=this.getClass().getResourceAsStream(path);
			dis = new DataInputStream(is);

			int l=dis.read();
			for(int i=0;i<l;i++){
				text=text+dis.readUTF();
			}
        	return text;

    	}
    	catch (Exception e) {
        	return "ERR:"+e;
    	}
    	finally {
    		try {
    			if (is!=null) is.close();
    		} catch (Exception e) {
    		}
    	}
    }




    void clearFlags(boolean[] a){
      for(int n=0;n<a.length;n++)
        a[n]=false;
    }


    /**
     * sets textMode
     * @param mode true for "text", false for "list"
     */
    void setTextMode(boolean mode){
		textMode=mode;
		dirty=true;
	}


    /**
     * oldYOffset -1 makes the next text-mode paint redraw the new page from its top.
     */
    void setCurrentPage(int i){
  		textIndex=i;
  		yOffset=0;
        oldYOffset=-1;
    }



    void invalidate(){
		dirty=true;
		oldYOffset=-1;
	}

	void setTitle(String s){
  		title=s;
	}





	private static int[] garbage;
	private static int garbageindex;

}
