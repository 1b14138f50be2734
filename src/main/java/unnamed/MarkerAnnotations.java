/*
 * Groups fifteen member-less annotation types in one public holder class; each is applied as a
 * bare marker, such as @MarkerAnnotations.MarkerAnnotationOne, and carries no values.
 */
package unnamed;

public class MarkerAnnotations {

    public @interface MarkerAnnotationOne {

    }

    public @interface MarkerAnnotationTwo {

    }

    public @interface MarkerAnnotationThree {

    }

    public @interface MarkerAnnotationFour {

    }

    public @interface MarkerAnnotationFive {

    }

    public @interface MarkerAnnotationSix {

    }

    public @interface MarkerAnnotationSeven {

    }

    public @interface MarkerAnnotationEight {

    }

    public @interface MarkerAnnotationNine {

    }

    public @interface MarkerAnnotationTen {

    }

    public @interface MarkerAnnotationEleven {

    }

    public @interface MarkerAnnotationTwelve {

    }

    public @interface MarkerAnnotationThirteen {

    }

    public @interface MarkerAnnotationFourteen {

    }

    public @interface MarkerAnnotationFifteen {

    }
}
