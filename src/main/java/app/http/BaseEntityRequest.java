package app.http;

import com.bumptech.glide.c_2;
import com.elvalio.http.Header;
import com.elvalio.http.HttpEntityEnclosingRequest;
import com.elvalio.http.message.HeaderGroup;

/**
 * A request that can carry a body in entity, which may be null.
 */
public abstract class BaseEntityRequest extends AbstractRequest implements HttpEntityEnclosingRequest {

    public com.elvalio.http.HttpEntity entity;

    /**
     * Only the first Expect header is read. The value match ignores case, so "100-Continue" also
     * counts.
     */
    @Override
    public final boolean expectContinue() {
        final Header expect = ((HeaderGroup) this.headerGroup).getFirstHeader("Expect");
        return expect != null && "100-continue".equalsIgnoreCase(expect.getValue());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        final BaseEntityRequest clone = (BaseEntityRequest) super.clone();
        if (this.entity != null) {
            clone.entity = (com.elvalio.http.HttpEntity) c_2.d(this.entity);
        }
        return clone;
    }


    @Override
    public final com.elvalio.http.HttpEntity getEntity() {
        return this.entity;
    }

}
