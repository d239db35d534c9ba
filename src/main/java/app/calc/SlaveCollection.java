package app.calc;

public interface SlaveCollection {
}
