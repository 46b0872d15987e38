package com.caltetor.nosio_application.view;

import android.graphics.PointF;

public class DelayTracer {

	/** The traced point. */
    PointF position;
    
    /** Tells if this tracer is held by a touch. */
    private boolean locked = false;

    private float initialValue = 60;
    /**
     * Never reassigned, so getRadius always returns 30.
     */
    private float radius = 30;

    /** How far outside its bounds a touch still grabs the tracer. */
    private float touchMargin = 20;
    
    /** Creates a new tracer. */
	public DelayTracer() {
		super();
        // Both coordinates start at initialValue, so a new tracer sits at (60, 60).
        position = new PointF(initialValue, initialValue);
	}
	
    
    /** Gets the initial value. */
    public float getInitialValue() {
        return initialValue;
    }

	/** Gets the x coordinate of the tracer's position */
    public synchronized float getX() {
    	return position.x;
    }

    
    /** Gets the y coordinate of the tracer's position */
    public synchronized float getY() {
    	return position.y;
    }


    public float getRadius() {return radius;}


    public float getTouchMargin() {return touchMargin;}


	/** Tells if the tracer is held by a touch. */
	public boolean isPressed() {
		return locked;
	}


    /** Sets the x coordinate */
    public synchronized void setX(float x) {
    	position.x = x;
    }


    /** Sets the y coordinate */
    public synchronized void setY(float y) {
    	position.y = y;
    }


    /** Holds/releases the tracer. */
    public void setPressed(boolean locked) {
    	this.locked = locked;
    }
    
}
