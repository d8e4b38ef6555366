package app.flow;

public class Failure {

  @Override
  public String toString() {
    return "Failed";
  }

}
