/*
 * Declares one callback that takes a boolean flag and a string value.
 */
package cn.com.ixvelor.interfacepage;

public interface UserInterface {

	void getUserdate(boolean flag,String value);
	
}
