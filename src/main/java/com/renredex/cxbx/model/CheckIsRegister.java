/*
 * Wraps a list of UserInformation entries under numbers; the list starts null and is stored and
 * returned as the same reference.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

public class CheckIsRegister {
  
   private ArrayList<UserInformation> numbers;

public ArrayList<UserInformation> getNumbers() {
	return numbers;
}

public void setNumbers(ArrayList<UserInformation> numbers) {
	this.numbers = numbers;
}
   
   
   
}
