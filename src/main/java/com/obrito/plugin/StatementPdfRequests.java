package com.obrito.plugin;

public abstract class StatementPdfRequests {


        /**
         * The date is sent verbatim, and the request carries the profile id.
         */
        public static ServiceRequest createStatementPdfRequest(String value)
        {
            ServiceRequest model = new ServiceRequest("statement_pdf");
            model.enableProfileId();
            model.addParam("statement_date", value);
            return model;
        }

}
