/*
 * Adds a request body to AbstractRequest. The entity is stored as given and copied on clone, and
 * expectContinue is true only when the first Expect header equals "100-continue", ignoring case.
 */
package app.http;

import org.apache.http.client.utils.CloneUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;

public abstract class BaseEntityRequest extends AbstractRequest implements HttpEntityEnclosingRequest {

    public org.apache.http.HttpEntity entity;

    @Override
    public final boolean expectContinue() {
        final Header expect = this.headergroup.getFirstHeader("Expect");
        return expect != null && "100-continue".equalsIgnoreCase(expect.getValue());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        final BaseEntityRequest clone = (BaseEntityRequest) super.clone();
        // A null entity stays null in the clone.
        if (this.entity != null) {
            clone.entity = CloneUtils.cloneObject(this.entity);
        }
        return clone;
    }


    @Override
    public final org.apache.http.HttpEntity getEntity() {
        return this.entity;
    }

    @Override
    public final void setEntity(org.apache.http.HttpEntity entity) {
        this.entity = entity;
    }

}
