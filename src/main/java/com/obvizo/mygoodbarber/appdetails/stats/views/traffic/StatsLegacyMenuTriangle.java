/*
 * Draws a solid triangle pointing down: the top edge spans the full width at y = 0, and the apex
 * sits at the horizontal middle, height pixels down.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.LinearLayout;

/*
 * Draws a filled-in triangle
 */
public class StatsLegacyMenuTriangle extends LinearLayout {

	Paint trianglePaint;
	Path trianglePath;
	
	public StatsLegacyMenuTriangle(Context context, int borderColor, int width, int height) {
		super(context);
		initialize(borderColor, width, height);
	}
	
	private void initialize(int borderColor, int width, int height) {
		trianglePaint = new Paint();
		trianglePaint.setAntiAlias(true);
		trianglePaint.setStyle(Paint.Style.FILL);
		trianglePaint.setColor(borderColor);		
		
		Point origin = new Point();
		origin.x = 0;
		origin.y = 0;

		trianglePath = getTrianglePath(origin, width, height);		
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// The path is built once in the constructor, so later size changes don't reshape it.
		canvas.drawPath(trianglePath, trianglePaint);
	}

	private Path getTrianglePath(Point origin, int width, int height) 
	{
		Point topRight = new Point(origin.x + width, origin.y);
		// Integer division means a 25 px width puts the apex at x = 12. The path is left open, and
		// the FILL style closes it when drawn.
		Point apex = new Point(origin.x + width / 2, height);
		Path path = new Path();
		path.moveTo(origin.x, origin.y);
		path.lineTo(topRight.x, topRight.y);
		path.lineTo(apex.x, apex.y);

		return path;
	}
}
