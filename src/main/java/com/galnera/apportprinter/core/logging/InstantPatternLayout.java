/*
 * A log4j PatternLayout that adds an %i conversion printing the current time as an ISO-8601
 * Instant. It installs its own parser, which maps 'i' to an InstantConverter and leaves every
 * other character to log4j's standard handling.
 */
package com.galnera.apportprinter.core.logging;

import java.time.Instant;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

public class InstantPatternLayout extends PatternLayout {

    @Override
    protected PatternParser createPatternParser(String pattern) {
        return new InstantPatternParser(pattern);
    }

    private class InstantPatternParser extends PatternParser {

        private static final char INSTANT = 'i';

        InstantPatternParser(String pattern) {
            super(pattern);
        }

        @Override
        protected void finalizeConverter(char c) {
            switch (c) {
                case INSTANT:
                    // Empties the buffered pattern text for this conversion, as log4j's built-in
                    // cases do, so it is not later written out as literal text.
                    currentLiteral.setLength(0);
                    addConverter(new InstantConverter());
                    break;
                default:
                    super.finalizeConverter(c);
            }
        }

    }

    private class InstantConverter extends PatternConverter {

        @Override
        protected String convert(LoggingEvent event) {
            // Uses the time of formatting rather than the event's timestamp, in UTC ISO-8601 form.
            return String.valueOf(Instant.now());
        }
    }

}
