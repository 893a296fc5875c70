package com.tencent.apollo.g.xplayer.render;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper over Semaphore. VideoRender releases one permit after every onDrawFrame to signal that
 * the frame holder can be refilled.
 */
public class GLSemaphore {
	
	Semaphore semp = null;

    /**
     * creates a semaphore with the given number of permits
     * @param value the initial number of permits available.
     * This value may be negative, in which case releases must
     * occur before any acquires will be granted.
     */
    public GLSemaphore(int value) {
    	semp = new Semaphore(value);
    }

    /**
     * Releases the semaphore. Releases a permit, increasing the number of
     * available permits by one.
     */
    public void sem_realse() {
    	semp.release();
    }
    

    /**
     * acquire the semaphore.
     * @param timeOutMS  milliseconds to wait to acquire the execution context.
     * @return true if successfully acquired. False if timed out.
     */
    public boolean sem_acquire(int timeOutMS) {
    	boolean acquired = false;
        try {
        	// An interrupt is printed and returns false, the same as a timeout.
        	acquired =  semp.tryAcquire(timeOutMS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return acquired;
    }
    
    /**
     * Returns the value of the semaphore
     * @return the number of permits currently available
     */
    public int sem_getValue()
    {
    	// May be negative when the semaphore was created with a negative value.
    	return semp.availablePermits();
    }
}
