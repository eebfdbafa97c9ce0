import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A list of sprites kept ordered by depth value. */
public class DepthList extends Vector
{
	public DepthList()
	{
		// Starts with room for 20 sprites and grows by 5 at a time.
		super(20,5);
	}

	/** Paints all sprites in this list onto the given graphics context, from the last to the first. */
	public final void drawAll(Graphics g){
		
        int i = size()-1;
        do
        {
            if (i < 0)break;
            // A sprite that throws while painting is skipped, so the rest still draw.
            try{ ((Sprite)elementAt(i)).paint(g); }
	        catch(Exception e){}
            i--;
        }
        while(true);
        return;
	}
	
	/** Inserts a sprite into this list, using a binary search on depth to keep the order. */
	public final int insertSorted( Sprite s ){
		int min = 0;
		int max = size();
		int middle = 0;
		// Starts one above s.depth so the loop runs on any non-empty list.
		int i = s.depth + 1;
		while( s.depth != i && max > min){
			middle = (min + max)/2;
			i = ((Sprite) elementAt(middle)).depth;
			if( s.depth < i ){
				max = middle;
			} else {
				min = middle + 1;
			}
		}
		// Inserts after the probed element when its depth is not greater. An empty list skips the
		// loop and inserts at 0.
		if( s.depth >= i ) middle++;
		insertElementAt( s, middle);
		return middle;
	}
	
	/** Returns the index of the first other sprite in this list that overlaps the given one, or -1. */
	public final int findOverlap( Sprite s ){
		for(int i = 0; i < size(); i++){
            try{
                Sprite other = (Sprite) elementAt(i);
		        if( other != s && s.collidesWith(other) )
			        return i;
            }catch(Exception e){}
		}
		return -1;
	}
}
