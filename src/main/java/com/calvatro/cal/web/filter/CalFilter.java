/*
 * A servlet filter that wraps every request to collect call statistics through the shared internal
 * facade. init and destroy hand the facade's lifecycle to the servlet container. doFilter first
 * asks the facade for per-request context info, then runs the rest of the chain while timing it.
 * It passes the elapsed time and any caught exception to the facade when collection is enabled,
 * and it always releases the context at the end.
 */
package com.calvatro.cal.web.filter;

import com.calvatro.cal.internal.CalClientInternalFacade;
import com.calvatro.cal.internal.dto.CalContextInfo;
import com.calvatro.cal.internal.statistic.CalStatisticTargetWrapper;
import com.calvatro.cal.internal.util.CalUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalFilter implements Filter {

	private static Logger logger = LoggerFactory.getLogger(CalFilter.class);

	@Override
	public void init(FilterConfig fc) throws ServletException {
		logger.info("init for CalFilter.");
		CalClientInternalFacade.getCalClientInternalFacade().init();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		CalContextInfo calContextInfo = null;
		
		try {
		
			// A non-HTTP request fails this cast before the chain runs, so only the final cleanup
			// executes, with a null context.
			HttpServletRequest httpServletRequest = (HttpServletRequest) request;
			
			try {
	
				// init Cal Context Info
				calContextInfo = CalClientInternalFacade.getCalClientInternalFacade()
						.initAndGetCalContextInfo(httpServletRequest);
	
			} finally {
	
				/*
				 * real do filter chain
				 */
				long startTime = System.currentTimeMillis();
	
				// Only IOException, ServletException and RuntimeException are recorded; an Error
				// passes through and is reported as no exception.
				Exception caughtException = null;
				try {
					
					chain.doFilter(request, response);
					
				} catch (IOException e) {
					caughtException = e;
					// Rethrown unchanged, so the caller sees the original failure after the
					// statistics are recorded.
					throw e;
				} catch (ServletException e) {
					caughtException = e;
					throw e;
				} catch (RuntimeException e) {
					caughtException = e;
					throw e;
				} finally {
					
					// Catching Throwable keeps a statistics failure from replacing the chain's own
					// exception, which would otherwise be lost from this finally block.
					try {
						
						// Measures only the chain itself, not context setup; for example, a start
						// of 1000 and an end of 1250 give 250 ms.
						long costTime = System.currentTimeMillis() - startTime;
	
						if(CalClientInternalFacade.getCalClientInternalFacade().isCalEnabled()) {
							
							CalStatisticTargetWrapper calStatisticTargetWrapper = CalClientInternalFacade
									.getCalClientInternalFacade().handleForWebFilter(httpServletRequest,
											caughtException, costTime, calContextInfo);
	
							// The detailed error is logged only when collection is enabled and the
							// chain threw.
							if (null != caughtException) {
								String errorMessageWithDetailInfo = CalUtils
										.getErrorMessageWithDetailInfo(caughtException,
												calStatisticTargetWrapper);
								// here add CalFilter name to make it clear
								logger.error("CalFilter catched Exception. Details: {}", errorMessageWithDetailInfo);
							}
						}
						
					} catch (Throwable t) {
						// log as error
						logger.error("Error occurs when doFilter method of CalFilter called.", t);
					}
				}
			}
		
		} finally {
		
			// clean Cal Context Info
			CalClientInternalFacade.getCalClientInternalFacade().cleanCalContextIfNeeded(calContextInfo);
		
		}
	}

	@Override
	public void destroy() {
		logger.info("destroy for CalFilter.");
		// Releases the facade started in init.
		CalClientInternalFacade.getCalClientInternalFacade().destroy();
	}

	public static void main(String[] args) {
	}
}
