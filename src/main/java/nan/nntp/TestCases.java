/*
 * Entry point that only runs NNTPClientImpl.test(); it cannot be instantiated.
 */
package nan.nntp;

public class TestCases {

  private TestCases() {
  }


  public static void main( String[] args ) {
    NNTPClientImpl.test();
  }

}
