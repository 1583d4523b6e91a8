/*
 * Column subtypes, each tied to a fixed int code 0 to 2 returned by getSubType.
 */
package com.alrivo.source.lib.type;

public enum columnsubtype {
 WA_SIGNED_INTEGER (0),
 WA_NORMAL_CHAR (1),
 WA_NO_SUBTYPE (2);
 
 int type;
 columnsubtype(int type){
  this.type = type;
 }
 public int getSubType(){
  return this.type;
 }
  
}
