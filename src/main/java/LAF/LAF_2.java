/*
 * Sets an installed look and feel by its name.
 */
package LAF;

import javax.swing.UIManager;

public class LAF_2{
	
	/**
	 * Sets the installed look and feel called name; if there is none or it fails, the current one
	 * stays.
	 */
	public static void setLAF(String name){
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()){
			if (info.getName().equals(name)){
				try{
					UIManager.setLookAndFeel(info.getClassName());
				} catch (Exception exc){}
				return;
			}
		}
	}

}
