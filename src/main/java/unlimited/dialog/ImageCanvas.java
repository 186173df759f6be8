/*
 * Canvas that paints one image stretched to the canvas size, over a background that is either a
 * chosen fill colour or cleared.
 */
package unlimited.dialog;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ImageCanvas extends Canvas {
	private Image image ;
	private Color fillColor = null;

	public ImageCanvas(Image _image) {
		image = _image;
		setSize(image.getWidth(this),image.getHeight(this));
	}

	/**
	 * With no fill colour the area is cleared first; setFillColor(null) returns to that mode.
	 */
	public void paint(Graphics g) {
		if(fillColor != null) {
			g.setColor(fillColor);
			g.fillRect(0,0,getSize().width,getSize().height);
		}
		else
			g.clearRect(0,0,getSize().width,getSize().height);
		g.drawImage(image,0,0,
					getSize().width,getSize().height,this);
	}

	public void setFillColor(Color color) {
		fillColor = color;
		repaint();
	}

	// overridden to avoid the clear before repainting
	public void update(Graphics g) {
		paint(g);
	}

};
