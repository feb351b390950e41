package zallavik.drawinganimebest.model;

import java.util.List;

/**
 * Answer of STEP_URL: {"data":{"success":1,"step":[{"image":..}]}}, the steps in their order.
 */
public class ModelStep {

    public Data data;

    public static class Data {
        public int success;
        public List<Step> step;
    }

    public static class Step {
        public String image;
    }
}
