/*
 * Builds the collaborators for one task from a flow component. It picks an acknowledger strategy
 * from the component's data-validation flag, creates a data provider from the given property, and
 * hands both out through getters. The choice is made once at construction, so a later change to
 * the component's flag does not switch the acknowledger.
 */
package com.taldadex.context;

import com.taldadex.datavalidation.DataValidationAcknowledgerImpl;
import com.taldadex.datavalidation.IDataValidationAcknowledger;
import com.taldadex.datavalidation.NoDataValidationAcknowledgerImpl;
import com.taldadex.leedataprovider.LeeDataProvider;
import com.taldadex.leedataprovider.intf.LeeDataProviderInterface;
import com.alrivo.runtime.components.FlowComponent;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.uuid.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlatformTaskContext {
    
    private final Logger logger = LogManager.getLogger(PlatformTaskContext.class);
    private final IDataValidationAcknowledger  dataValidationAcknowledger;
    private final LeeDataProviderInterface leeDataProvider;
    private final FlowComponent flowComponent;
    
    
    public PlatformTaskContext(Property prop, UUID inputStream,
            String distributionID, FlowComponent flowComponent) {
        this.flowComponent = flowComponent;
        // A null flow component counts as validation disabled, so the no-validation acknowledger
        // is chosen instead of the flag lookup failing.
        boolean isDataValidationEnabled = flowComponent != null ? flowComponent.isDataValidationEnabled() : false;
        // Both branches build the provider the same way from prop; only the acknowledger
        // implementation differs between them.
        if (isDataValidationEnabled) {
            this.logger.info("Data validation is enabled.");
            this.dataValidationAcknowledger = new DataValidationAcknowledgerImpl();
            leeDataProvider = new LeeDataProvider(prop);
        } else {
            this.logger.info("Data validation is disabled.");
            this.dataValidationAcknowledger = new NoDataValidationAcknowledgerImpl();
            leeDataProvider = new LeeDataProvider(prop);
        }
    }
    
    public IDataValidationAcknowledger getDataValidationAcknowledger() {
        return dataValidationAcknowledger;
    }

    public LeeDataProviderInterface getLeeDataProvider() {
        return leeDataProvider;
    }
    
    public FlowComponent getFlowComponent() {
        return this.flowComponent;
    }

}
