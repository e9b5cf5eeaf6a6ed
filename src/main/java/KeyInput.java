/**
 * Sorts one input code into a direction, fire or soft key, accepting both the number key and the
 * game-action code where the first comment describes them. No code belongs to two tests, so at
 * most one of them is ever true.
 */
public class KeyInput {
      /**
       * Each test accepts the number key and the game-action index from InputCanvas.mapKey. Up is
       * 3 (key 2) or 16.
       */
      public boolean isUp(int i){
      	if((i==3)||(i==16)) return true;
      	else return false;
      }
      public boolean isDown(int i){
      	if((i==9)||(i==17)) return true;
      	else return false;
      }
      public boolean isLeft(int i){
      	if((i==5)||(i==14)) return true;
      	else return false;
      }
      public boolean isRight(int i){
      	if((i==7)||(i==15)) return true;
      	else return false;
      }
      public boolean isFire(int i){
      	// Fire also accepts 23.
      	if((i==6)||(i==13)||(i==23)) return true;
  	  	else return false;
      }
      /**
       * The soft keys have a single code each, 19 for left and 18 for right, and no number key
       * maps to either.
       */
      public boolean isLeftSoft(int i){
    	if(i==19) return true;
  	  	else return false;
   	  }
      public boolean isRightSoft(int i){
    	if(i==18) return true;
  	  	else return false;
   	  }
}
