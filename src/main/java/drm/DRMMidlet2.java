/*
 * A MIDlet with empty lifecycle callbacks; its only behaviour is resumeMainApp printing one line
 * to standard output.
 */
package drm;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DRMMidlet2 extends MIDlet {
	
	public DRMMidlet2(){


	}

        public void startApp() throws MIDletStateChangeException {
        }

        public void pauseApp(){
        }; 

        public void destroyApp(boolean unconditional){
        }; 


	/**
	 * Nothing in this class calls this method.
	 */
	public void resumeMainApp(){
        System.out.println("Got the resumeMainApp() main call in DRMMidlet2.class");
	};
}
