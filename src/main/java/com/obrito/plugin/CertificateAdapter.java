package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for binding and displaying certificates in a list.
 */
public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder> {
    public ConfigManager2 theme;
    /**
     * The list is held, not copied. Later changes show only after the adapter is notified.
     */
    public List<Certificate> certificates;

    /**
     * Constructs a new adapter with the plug-in configuration and data list of certificates.
     * @param theme The plug-in configuration used for styling
     * @param certificates List of certificates to bind to the view
     */
    public CertificateAdapter(ConfigManager2 theme, List<Certificate> certificates) {
        this.theme = theme;
        this.certificates = certificates;
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder viewHolder, int i){
        viewHolder.bind(certificates.get(i));
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent
        // supplies layout params only.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sypi_expired_reward_item, viewGroup, false);
        return new CertificateViewHolder(view, theme);
    }

    /**
     * Binds a {@link Certificate} item to the {@link RecyclerView ViewHolder}.<br />
     * Each ViewHolder displays the Certificate ID, Amount, and Status.
     */
    public static class CertificateViewHolder extends RecyclerView.ViewHolder {
        public TextView certificateIdView;
        public TextView statusView;
        public TextView amountView;

        /**
         * Constructs a new {@link CertificateViewHolder}.
         * @param view The layout View
         */
        public CertificateViewHolder(View view, ConfigManager2 theme) {
            super(view);
            certificateIdView = view.findViewById(R.id.certificateId);
            statusView = view.findViewById(R.id.certificateStatus);
            amountView = view.findViewById(R.id.certificateAmount);

            // Colours are applied once per holder at creation. bind does not reapply them when the
            // holder is reused.
            theme.getStyles().applyTextColor(certificateIdView, "onSurface");
            theme.getStyles().applyTextColor(statusView, "onSurface");
            theme.getStyles().applyTextColor(amountView, "onSurface");
        }

        /**
         * Binds a single Certificate to the view.
         * @param certificate A single certificate to bind
         */
        public void bind (Certificate certificate) {
            // A null item leaves the holder's texts unchanged, which for a recycled holder means
            // the previous item's values.
            if (certificate != null) {
                // The match is exact and case-sensitive. Every other status shows the issued
                // value.
                int rewardValue = certificate.getStatus().equals("Redeemed") ?
                        certificate.getRedeemedValue() :
                        certificate.getIssuedValue();

                amountView.setText(ViewAccessibility.formatCents(rewardValue));

                String statusText = String.format("Status: %s", certificate.getStatus());
                statusView.setText(statusText);

                certificateIdView.setText(formatCertificateId(certificate.getId()));
            }
        }

        public final String formatCertificateId(String id) {
            return String.format("Certificate #%s", id);
        }
    }
}
