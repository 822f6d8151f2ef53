/*
 * Configuration parser task for this app. It supplies a BestPracticeJsonParser built from the
 * existing config, with the tokener source overridden so that parsing reads the JSON string held
 * by the task.
 */
package com.dorrovel.bestpractice.config;

import com.bririlin.appstudio.config.AbstractApplicationJsonParser;
import com.bririlin.appstudio.config.ConfigParserTask;
import com.bririlin.appstudio.config.ConfigurationException;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.util.ApplicationConfigManager;

/**
 * Task to parse Best Practice configuration JSON.
 *
 * @see ConfigParserTask
 */
public class BestPracticeConfigParserTask extends ConfigParserTask {

    public BestPracticeConfigParserTask(ApplicationConfigManager applicationConfigManager,
            ApplicationConfig existingConfig,
            String json) {
        super(applicationConfigManager, existingConfig, json);
    }

    @Override
    protected AbstractApplicationJsonParser createApplicationJsonParser() {
        return new BestPracticeJsonParser(mExistingConfig) {
            @Override
            protected ConfigTokener getApplicationConfigurationJsonTokener() throws ConfigurationException {
                // Uses the task's own JSON rather than anything held by the parser, so the text
                // given to the constructor is what gets parsed.
                return new ConfigTokener(BestPracticeConfigParserTask.this.mJson);
            }
        };
    }

}
